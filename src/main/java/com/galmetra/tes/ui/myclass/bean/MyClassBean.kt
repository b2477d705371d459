/*
 * Holds one class shown by MyClassListAdapter, with preformatted day strings and its own check
 * rule.
 */
package com.galmetra.tes.ui.myclass.bean

data class MyClassBean(
    val classCode: String,
    val trainClassName: String,
    val workName: String,
    val userCount: Int,
    val courseCount: Int,
    val classStartDayStr: String,
    val classEndDayStr: String,
    val checkRule: CheckRuleBean
)
