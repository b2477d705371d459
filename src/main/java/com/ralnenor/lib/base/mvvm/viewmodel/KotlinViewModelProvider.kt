/*
 * Builds view models from a lambda, scoped either to an activity or to a fragment. Each call wraps
 * the lambda in a ViewModelProvider.Factory and asks the provider for T. The lambda runs only when
 * that owner holds no T yet; otherwise the instance it already stores comes back.
 */
package com.ralnenor.lib.base.mvvm.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class KotlinViewModelProvider private constructor() {

    companion object {
        inline fun <reified T : ViewModel> of(fragmentActivity: FragmentActivity, noinline factory: () -> T): T {
            val viewModelProvider = ViewModelProvider(
                fragmentActivity,
                object : ViewModelProvider.Factory {
                    // The cast is unchecked because create ignores modelClass and returns whatever
                    // the lambda builds. It holds only because get below always asks for T.
                    @Suppress("UNCHECKED_CAST")
                    override fun <V : ViewModel> create(modelClass: Class<V>): V = factory() as V
                }
            )

            return viewModelProvider.get(T::class.java)
        }

        inline fun <reified T : ViewModel> of(fragment: Fragment, noinline factory: () -> T): T {
            val viewModelProvider = ViewModelProvider(
                fragment,
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <V : ViewModel> create(modelClass: Class<V>): V = factory() as V
                }
            )

            return viewModelProvider.get(T::class.java)
        }


    }


}
