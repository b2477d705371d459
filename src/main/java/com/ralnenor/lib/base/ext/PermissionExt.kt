/*
 * Asks for runtime permissions through utilcode's PermissionUtils and turns its callback into two
 * lambdas. The camera request asks for the camera group only. The video request asks for camera
 * and microphone together, and each outcome of the request calls one of the two lambdas.
 */
package com.ralnenor.lib.base.ext

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils

/**
 * 相机权限
 */
fun requestCameraPermission(onGranted: () -> Unit, onDenied: () -> Unit) =
    requestPermission(onGranted, onDenied, PermissionConstants.CAMERA)

/**
 * 录像权限：相机与麦克风
 */
fun requestRecordVideoPermission(onGranted: () -> Unit, onDenied: () -> Unit) =
    requestPermission(onGranted, onDenied, PermissionConstants.CAMERA, PermissionConstants.MICROPHONE)

private fun requestPermission(onGranted: () -> Unit, onDenied: () -> Unit, vararg permissions: String) {
    // The spread passes the vararg array on as separate permission arguments.
    PermissionUtils.permission(*permissions).callback(object : PermissionUtils.SimpleCallback {
        override fun onGranted() = onGranted()

        override fun onDenied() = onDenied()
    }).request()
}
