/*
 * Glide-based image helpers for ImageViews and for downloading files. Each view loader builds one
 * request, adds an optional placeholder and shape, then hands the request to the view. The
 * download and cache helpers run off the main thread and report back through callbacks.
 */
package com.ralnenor.lib.base.glide

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.ralnenor.lib.base.glide.transform.RoundTransformation

import java.io.File

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * ImageLoader
 */
fun ImageView.loadImage(imgUrl: String?, @DrawableRes defaultImg: Int? = null, radius: Int? = null) {
    val requestBuilder = Glide.with(context).load(imgUrl)
    defaultImg?.let {
        requestBuilder.placeholder(it).error(it)
    }
    radius?.let {
        // A radius of -1 selects a circle crop, which is what loadImageCircle passes; any other
        // value, such as 8, goes to RoundTransformation.
        if (-1 != it) {
            requestBuilder.transform(RoundTransformation(it))
        } else {
            requestBuilder.circleCrop()
        }
    }
    requestBuilder.into(this)
}

fun ImageView.loadImageCircle(imgUrl: String?, @DrawableRes defaultImg: Int? = null) {
    loadImage(imgUrl, defaultImg, -1)
}

/**
 * 加载跳过内存缓存、跳过磁盘缓存的图片
 */
fun ImageView.loadImageSkipCache(imgUrl: String?) {
    val requestBuilder = Glide.with(context).load(imgUrl)
    requestBuilder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(this)
}

fun Context.downloadImage(imgUrl: String, callback: (File) -> Unit) {
    Glide.with(this).downloadOnly().load(imgUrl).into(object : CustomTarget<File>() {
        override fun onResourceReady(resource: File, transition: Transition<in File>?) {
            callback(resource)
        }

        override fun onLoadCleared(placeholder: Drawable?) {
        }
    })
}

fun Context.downloadImages(imgUrls: List<String>, callback: (List<File>) -> Unit) {
    // All downloads start on Dispatchers.IO before any is awaited, so they run in parallel.
    // Awaiting them in list order keeps each file at its URL's index, and the callback runs on a
    // background thread.
    GlobalScope.launch {
        // async new
        val tasks = arrayListOf<Deferred<File>>()
        imgUrls.forEach { url ->
            tasks.add(async(Dispatchers.IO) {
                return@async Glide.with(this@downloadImages).downloadOnly().load(url).submit().get()
            })
        }
        // await and placed in order
        val result = arrayListOf<File>()
        tasks.forEach { task ->
            result.add(task.await())
        }
        callback(result)
    }
}

fun Context.clearGlideDiskCache(callback: (() -> Unit)? = null) {
    GlobalScope.launch {
        // Glide requires clearDiskCache to run off the main thread, which the launched coroutine
        // provides; the optional callback runs after the clear, also off the main thread.
        Glide.get(applicationContext).clearDiskCache()
        callback?.invoke()
    }
}
