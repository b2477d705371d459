/*
 * Mutable settings filled by EasyMedia, defaulting to no type, no listener and zero times.
 */
package com.galmetra.tes.lib.media.bean

import com.galmetra.tes.lib.media.EasyMediaListener
import com.galmetra.tes.lib.media.EasyMediaType

data class MediaConfig(
    var type: EasyMediaType? = null,
    var listener: EasyMediaListener? = null,
    var valid: Long = 0,
    var videoTime: Long = 0,
    var verifyUrl: String? = null
)
