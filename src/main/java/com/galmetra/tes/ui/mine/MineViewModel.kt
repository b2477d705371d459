/*
 * Runs the version check on viewModelScope. It posts loading on, then either a new AppVersionState
 * or a toast, then loading off. Logout clears GlobalData.autoLogin, calls the logout API and
 * relaunches the app whatever the API returns. The nested Logout and GetLatestAppVersion objects
 * are the event types sent over LiveEventBus.
 */
package com.galmetra.tes.ui.mine

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.AppUtils
import com.jeremyliao.liveeventbus.core.LiveEvent
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.lib.base.mvvm.viewmodel.ViewState
import com.galmetra.tes.GlobalData
import com.galmetra.tes.ui.login.bean.AppVersionBean

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MineViewModel(
    private val repo: MineRepository
) : BaseViewModel() {

    object Logout : LiveEvent
    object GetLatestAppVersion : LiveEvent

    /**
     * Starts with a default state, so the non-null check before each post passes from the first
     * call onward.
     */
    val versionLiveData = MutableLiveData(AppVersionState())

    data class AppVersionState(
        val appVersionBean: AppVersionBean? = null,
        val onlyShowUpdate: Boolean = false
    )

    fun getLatestAppVersion(onlyShowUpdate: Boolean = false) {
        viewModelScope.launch {
            // each LiveData is expected to already hold a value before posting
            loadingLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState.Loading::class.java}> not contain value.")
            loadingLiveData.postValue(ViewState.loading(true))
            when (val result = repo.getLatestAppVersion()) {
                is Results.Success -> {
                    versionLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${AppVersionState::class.java}> not contain value.")
                    // A success with null data still posts a state, falling back to
                    // AppVersionBean.currentVersion.
                    versionLiveData.postValue(
                        AppVersionState(
                            result.data ?: AppVersionBean.currentVersion,
                            onlyShowUpdate
                        )
                    )
                }

                is Results.Failure -> {
                    toastLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${ViewState.Toast::class.java}> not contain value.")
                    toastLiveData.postValue(ViewState.toast(result.error.message))
                }
            }
            loadingLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState.Loading::class.java}> not contain value.")
            // Reached after both branches, so loading is switched off after a success and after a
            // failure.
            loadingLiveData.postValue(ViewState.loading(false))
        }
    }

    fun logout() {
        GlobalData.autoLogin = false
        // Uses GlobalScope, not viewModelScope, so the request and relaunch keep running even if
        // this ViewModel is cleared first.
        GlobalScope.launch {
            repo.logout()
            // The logout result is ignored, and appRelaunch is set before relaunchApp is called.
            GlobalData.appRelaunch = true
            AppUtils.relaunchApp()
        }
    }
}
