/*
 * Saves a new portrait URL through MineRepository inside viewModelScope and brackets the call with
 * loading-on and loading-off states. On success it publishes an updated PortraitState, and on
 * failure a toast with the error message.
 */
package com.galmetra.tes.ui.mine.portrait

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.lib.base.mvvm.viewmodel.ViewState
import com.galmetra.tes.GlobalData
import com.galmetra.tes.ui.mine.MineRepository
import kotlinx.coroutines.launch

class PortraitManageViewModel(private val repo: MineRepository) : BaseViewModel() {

    data class PortraitState(
        val portraitUrl: String? = GlobalData.userInfo.ercunPhotoUrl
    )

    // 头像状态
    val portraitLiveData: MutableLiveData<PortraitState> = MutableLiveData(PortraitState())

    /**
     * 更新头像
     */
    fun updatePortrait(url: String) {
        viewModelScope.launch {
            loadingLiveData.setOrFail { ViewState.loading(true) }

            when (val results = repo.updatePortrait(url)) {
                is Results.Success -> portraitLiveData.setOrFail { copy(portraitUrl = url) }
                is Results.Failure -> toastLiveData.setOrFail { ViewState.toast(results.error.message) }
            }

            loadingLiveData.setOrFail { ViewState.loading(false) }
        }
    }

    // Requires a current value, then posts the value built from it
    private inline fun <reified T> MutableLiveData<T>.setOrFail(block: T.() -> T) {
        // Reads the current value, not a pending post. A LiveData with no value throws here, which
        // inside launch ends the coroutine before the later steps run.
        val current = value
            ?: throw NullPointerException("MutableLiveData<${T::class.java}> not contain value.")
        postValue(current.block())
    }

}
