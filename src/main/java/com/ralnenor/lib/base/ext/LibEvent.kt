/*
 * Groups library event types; UserUnauthorized is a data-free singleton LiveEvent.
 */
package com.ralnenor.lib.base.ext

import com.jeremyliao.liveeventbus.core.LiveEvent

object LibEvent {

    object UserUnauthorized : LiveEvent

}
