/*
 * Models the two UI states view models publish: a loading flag and an optional toast message.
 */
package com.ralnenor.lib.base.mvvm.viewmodel

sealed class ViewState {
    data class Loading(val isLoading: Boolean) : ViewState()
    data class Toast(val message: String?) : ViewState()

    companion object {
        fun loading(isLoading: Boolean) = Loading(isLoading)
        fun toast(message: String? = null) = Toast(message)
    }
}
