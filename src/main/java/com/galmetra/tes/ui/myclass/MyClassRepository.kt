/*
 * Wraps the class API service: each suspend method builds the matching request object from its
 * arguments, calls one service endpoint inside processApiResponse, and returns the typed Results
 * it produces. The methods share no state beyond the injected service, so no call order is
 * required.
 */
package com.galmetra.tes.ui.myclass

import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.ext.processApiResponse
import com.ralnenor.lib.base.net.PageBean
import com.galmetra.tes.api.MyClassApiService
import com.galmetra.tes.ui.myclass.bean.MyClassBean
import com.galmetra.tes.ui.myclass.bean.MyClassCourseBean

class MyClassRepository(private val myClassApiService: MyClassApiService) {

    /**
     * The page number is wrapped in a PageBean before it is sent.
     */
    suspend fun getMyClassList(pageNo:Int): Results<List<MyClassBean>> = processApiResponse {
        myClassApiService.gzClassPageMyClass(MyClassApiService.ReqBeanMyClass(PageBean(pageNo)))
    }

    suspend fun checkClassNeedCardAuth(classCode:String): Results<Boolean> = processApiResponse {
        myClassApiService.gzClassCheckClassNeedCardAuth(MyClassApiService.ReqBeanCheckClassNeedCardAuth(classCode))
    }

    /**
     * The name and card number go into the request without checks.
     */
    suspend fun isAuthentication(name: String, cardNo: String): Results<Boolean> = processApiResponse {
        myClassApiService.userLoginLoginIsAuthentication(
            MyClassApiService.ReqBeanAuthentication(
                name,
                cardNo
            )
        )
    }

    /**
     * Both the page number and finishStatus go to the service unchanged.
     */
    suspend fun getMyClassCourseList(pageNo:Int,finishStatus:Int,classCode:String): Results<List<MyClassCourseBean>> = processApiResponse {
        myClassApiService.gzCoursePageCourseByClass(
            MyClassApiService.ReqBeanCourseByClass(
                PageBean(pageNo),
                finishStatus,
                classCode
            )
        )
    }
}
