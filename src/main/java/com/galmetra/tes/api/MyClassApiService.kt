/*
 * Declares Retrofit suspend POST endpoints for a user's classes: paging the class list, checking
 * whether a class needs ID card authentication, paging a class's courses and querying
 * authentication status. None of the request beans has defaults, so callers supply every field,
 * and a class code from the list feeds the check and course calls.
 */
package com.galmetra.tes.api

import com.ralnenor.lib.base.net.BaseResponse
import com.ralnenor.lib.base.net.PageBean
import com.galmetra.tes.ui.myclass.bean.MyClassBean
import com.galmetra.tes.ui.myclass.bean.MyClassCourseBean
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 我的班级
 */
interface MyClassApiService {
    /** 检查班级是否需要身份证认证 */
    @POST("ubr/gz/class/checkClassNeedCardAuth")
    suspend fun gzClassCheckClassNeedCardAuth(@Body params: ReqBeanCheckClassNeedCardAuth): Response<BaseResponse<Boolean>>

    /** 我的班级列表 */
    @POST("ubr/gz/class/pageMyClass")
    suspend fun gzClassPageMyClass(@Body params: ReqBeanMyClass): Response<BaseResponse<List<MyClassBean>>>

    /** 班级课程 */
    @POST("ubr/gz/course/pageCourseByClass")
    suspend fun gzCoursePageCourseByClass(@Body params: ReqBeanCourseByClass): Response<BaseResponse<List<MyClassCourseBean>>>

    /** 获取认证状态 */
    @POST("ubr/userLogin/login/isAuthentication")
    suspend fun userLoginLoginIsAuthentication(@Body params: ReqBeanAuthentication): Response<BaseResponse<Boolean>>

    /**
     * Paging is supplied by the caller through PageBean, which the course request also uses.
     */
    data class ReqBeanMyClass(val page: PageBean)

    data class ReqBeanCheckClassNeedCardAuth(val classCode: String)

    /**
     * Both name and card number are required non-null strings.
     */
    data class ReqBeanAuthentication(val name: String, val cardNo: String)

    /**
     * finishStatus is a plain Int filter with no range enforced here; classCode uses the same
     * field name as the card-auth check.
     */
    data class ReqBeanCourseByClass(val page: PageBean, val finishStatus: Int, val classCode: String)
}
