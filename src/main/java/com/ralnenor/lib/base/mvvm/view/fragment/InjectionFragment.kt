/*
 * Fragment base for Kodein dependency injection that looks up the nearest DI container and uses
 * itself as the injection context.
 */
package com.ralnenor.lib.base.mvvm.view.fragment

import androidx.fragment.app.Fragment

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.DIContext
import org.kodein.di.android.x.closestDI
import org.kodein.di.diContext

/**
 * @类名：InjectionFragment
 */
abstract class InjectionFragment : Fragment(), DIAware {
    /**
     * Resolved through the closestDI delegate from the fragment's surroundings.
     */
    protected val parentDI: DI by closestDI()

    override val diContext: DIContext<InjectionFragment> = diContext<InjectionFragment>(this);
}
