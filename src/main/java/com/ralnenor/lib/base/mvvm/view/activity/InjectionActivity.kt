package com.ralnenor.lib.base.mvvm.view.activity

import androidx.appcompat.app.AppCompatActivity

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.DIContext
import org.kodein.di.android.closestDI
import org.kodein.di.diContext

/**
 * @类名：InjectionActivity
 */
abstract class InjectionActivity : AppCompatActivity(), DIAware {
    /**
     * Looked up lazily on first access, from the application's DI.
     */
    protected val parentDI: DI by closestDI()

    /**
     * Activities that add no module of their own use the parent's bindings.
     */
    override val di: DI get() = parentDI

    /**
     * Context-scoped bindings receive this activity.
     */
    override val diContext: DIContext<AppCompatActivity> = diContext<AppCompatActivity>(this)
}
