/*
 * Loads a user's classes and a class's courses from MyClassRepository and decides whether a class
 * needs identity-card authentication, publishing each outcome through LiveData for the UI to
 * observe. Each public method launches a coroutine in viewModelScope, calls one suspend repository
 * method, and branches on Results.Success or Results.Failure. A failure posts a toast message
 * through the inherited toastLiveData. Card-authentication state flows through cardAuthLiveData as
 * CardAuthData, and the two auth calls wrap their requests in loading on/off posts.
 */
package com.galmetra.tes.ui.myclass

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.lib.base.mvvm.viewmodel.ViewState
import com.galmetra.tes.ui.myclass.bean.MyClassBean
import com.galmetra.tes.ui.myclass.bean.MyClassCourseBean
import kotlinx.coroutines.launch

class MyClassViewModel(private val repo: MyClassRepository) : BaseViewModel() {

    /**
     * These start non-null (empty lists and CardAuthData.Empty), so postUpdate on them cannot hit
     * its null check.
     */
    val myClassListLiveData = MutableLiveData<List<MyClassBean>>(listOf())
    val cardAuthLiveData = MutableLiveData<CardAuthData>(CardAuthData.empty())
    val myClassCourseListLiveData = MutableLiveData<List<MyClassCourseBean>>(listOf())

    // Posts a new value derived from the current one; the current value must not be null.
    private inline fun <reified T> MutableLiveData<T>.postUpdate(block: (T) -> T) {
        // The block receives the current value, so a LiveData still holding null makes postUpdate
        // throw instead of posting.
        val current = value
            ?: throw NullPointerException("MutableLiveData<${T::class.java}> not contain value.")
        postValue(block(current))
    }

    fun getMyClassList(pageNo: Int) {
        viewModelScope.launch {
            when (val results = repo.getMyClassList(pageNo)) {
                is Results.Success -> {
                    myClassListLiveData.postUpdate { results.data }
                }
                is Results.Failure -> {
                    // An empty list replaces the old page on failure, so observers do not keep
                    // showing stale classes.
                    myClassListLiveData.postUpdate { listOf() }
                    toastLiveData.postUpdate { ViewState.toast(results.error.message) }
                }
                else -> {}
            }
        }
    }

    fun checkClassNeedCardAuth(classInfo: MyClassBean) {
        viewModelScope.launch {
            // Loading is set before the request and cleared after the when, so it is cleared on
            // success, failure and any other Results subtype.
            loadingLiveData.postUpdate { ViewState.loading(true) }
            when (val results = repo.checkClassNeedCardAuth(classInfo.classCode)) {
                is Results.Success -> {
                    cardAuthLiveData.postUpdate { CardAuthData.needAuth(results.data, classInfo) }
                }
                is Results.Failure -> {
                    toastLiveData.postUpdate { ViewState.toast(results.error.message) }
                }
                else -> {}
            }
            loadingLiveData.postUpdate { ViewState.loading(false) }
        }
    }

    fun isAuthentication(name: String, cardNo: String, classInfo: MyClassBean) {
        viewModelScope.launch {
            loadingLiveData.postUpdate { ViewState.loading(true) }
            when (val results = repo.isAuthentication(name, cardNo)) {
                is Results.Success -> {
                    // The result is inverted: data true (already authenticated) posts
                    // NeedAuth(false, classInfo), and false posts NeedAuth(true, classInfo).
                    cardAuthLiveData.postUpdate { CardAuthData.needAuth(!results.data, classInfo) }
                }
                is Results.Failure -> {
                    toastLiveData.postUpdate { ViewState.toast(results.error.message) }
                }
                else -> {}
            }
            loadingLiveData.postUpdate { ViewState.loading(false) }
        }
    }

    fun getMyClassCourseList(pageNo: Int, finishStatus: Int, classCode: String) {
        viewModelScope.launch {
            when (val results = repo.getMyClassCourseList(pageNo, finishStatus, classCode)) {
                is Results.Success -> {
                    myClassCourseListLiveData.postUpdate { results.data }
                }
                is Results.Failure -> {
                    myClassCourseListLiveData.postUpdate { listOf() }
                    toastLiveData.postUpdate { ViewState.toast(results.error.message) }
                }
                else -> {}
            }
        }
    }

    /**
     * NeedAuth carries the MyClassBean it was computed for, so an observer can act on that class;
     * Empty is the state before any check.
     */
    sealed class CardAuthData {
        object Empty : CardAuthData()
        data class NeedAuth(val needAuth: Boolean, val classInfo: MyClassBean) : CardAuthData()

        companion object {
            fun needAuth(needAuth: Boolean, classInfo: MyClassBean): CardAuthData =
                NeedAuth(needAuth, classInfo)

            fun empty(): CardAuthData = Empty
        }
    }

}
