package com.galmetra.tes.lib.media

/**
 * 功能类型 视频 拍照 验证
 */
enum class EasyMediaType {
    /**
     * show() asks for record-video permission for Video, camera for Photo, none for Verify.
     */
    Video, Photo, Verify
}
