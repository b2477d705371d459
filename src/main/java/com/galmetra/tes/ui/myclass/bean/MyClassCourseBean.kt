/*
 * Holds one course row for MyClassCourseListAdapter, which shows only finishStatus 2 as finished.
 */
package com.galmetra.tes.ui.myclass.bean

data class MyClassCourseBean(
    val courseId: String,
    val courseName: String,
    val courseCode: String,
    val finishStatus: Int,
    val classCode: String,
    val coverUrl: String,
    val resCodeList: List<String>,
    val checkRule: CheckRuleBean
)
