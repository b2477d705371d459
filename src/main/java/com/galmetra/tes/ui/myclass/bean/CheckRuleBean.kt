/*
 * Holds the check-rule values that both MyClassBean and MyClassCourseBean carry in their checkRule
 * field.
 */
package com.galmetra.tes.ui.myclass.bean

data class CheckRuleBean(
    val studyHourLimit: Int,
    val videoOnHook: Int,
    val triggerType: Int,
    val triggerValue: Int,
    val videoStartFace: Boolean,
    val videoPlayRecord: Boolean,
    val recordVideoState: Int,
    val recordVideoTime: Long
)
