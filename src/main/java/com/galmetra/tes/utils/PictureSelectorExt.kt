/*
 * Opens the PictureSelector library's camera or gallery from an Activity and returns the real
 * paths of the chosen files. It also maps web file-input accept types to the library's mime modes.
 * The gallery loads thumbnails through GlideImageEngine, which sends every load to the project's
 * loadImage extension and pauses or resumes Glide requests for the given context. The camera
 * branch sets no engine and no selection mode.
 */
package com.galmetra.tes.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.ralnenor.lib.base.glide.loadImage

/**
 * 选择图片 拍照 | 相册（按 mode 选图片、视频或二者，isMultiple 时可多选），回调所选文件的路径
 */
fun Activity.pictureSelector(
    isCamera: Boolean = false,
    mode: Int = SelectMimeType.ofImage(),
    isMultiple: Boolean = false,
    onResult: ((List<String>) -> Unit)? = null,
    onCancel: (() -> Unit)? = null,
) {
    // One listener serves both branches. A result becomes the realPath of each item, in the same
    // order, and a cancel calls onCancel. Either callback may be null.
    val listener = object : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: ArrayList<LocalMedia>) {
            onResult?.invoke(result.map { it.realPath })
        }

        override fun onCancel() {
            onCancel?.invoke()
        }
    }
    if (isCamera) {
        PictureSelector.create(this).openCamera(mode).forResult(listener)
    } else {
        PictureSelector.create(this).openGallery(mode)
            .setImageEngine(GlideImageEngine)
            .setSelectionMode(if (isMultiple) SelectModeConfig.MULTIPLE else SelectModeConfig.SINGLE)
            .forResult(listener)
    }
}

/**
 * Web 文件选择的 accept 类型对应的相册模式：只有图片、只有视频，否则二者皆可
 */
fun Array<String>.openGalleryChooseMode(): Int {
    val image = any { it.startsWith("image") }
    val video = any { it.startsWith("video") }
    return when {
        image && !video -> SelectMimeType.ofImage()
        video && !image -> SelectMimeType.ofVideo()
        else -> SelectMimeType.ofAll()
    }
}

private object GlideImageEngine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) = imageView.loadImage(url)

    /**
     * maxWidth and maxHeight are not passed on to loadImage.
     */
    override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) =
        imageView.loadImage(url)

    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) = imageView.loadImage(url)

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) = imageView.loadImage(url)

    /**
     * Pausing and resuming act on the Glide requests tied to the given context.
     */
    override fun pauseRequests(context: Context) = Glide.with(context).pauseRequests()

    override fun resumeRequests(context: Context) = Glide.with(context).resumeRequests()
}
