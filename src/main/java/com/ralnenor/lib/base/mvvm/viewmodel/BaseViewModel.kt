/*
 * Gives every view model two observable channels: a loading flag that starts false and a toast
 * message that starts null.
 */
package com.ralnenor.lib.base.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel: ViewModel() {
    /**
     * 加载状态数据
     */
    val loadingLiveData = MutableLiveData(ViewState.loading(false))

    /**
     * Toast提示语
     */
    val toastLiveData = MutableLiveData(ViewState.toast())
}
