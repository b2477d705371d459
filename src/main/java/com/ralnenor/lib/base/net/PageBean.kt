package com.ralnenor.lib.base.net

/**
 * The lists take a full page of 10 rows to mean that more may follow.
 */
data class PageBean(val pageNo: Int, val pageSize: Int = 10)
