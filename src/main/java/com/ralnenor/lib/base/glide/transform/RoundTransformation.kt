/*
 * Wraps Glide's BitmapTransformation to give images rounded corners. The corner radius is fixed at
 * construction from a dp value. transform hands the decoded bitmap to roundCrop. roundCrop paints
 * it through a shader into a new ARGB_8888 bitmap of the same size, taken from Glide's pool when
 * one is available.
 */
package com.ralnenor.lib.base.glide.transform

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * @类名：RoundTransformation
 */
class RoundTransformation(dp: Int = 4) : BitmapTransformation() {
    /**
     * Uses the system display density, not the context's; e.g. the default 4 dp on a density-3.0
     * screen gives a 12 px radius.
     */
    private var radius: Float = Resources.getSystem().displayMetrics.density * dp
    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap? {
        // outWidth and outHeight are ignored, so the output always keeps the source's dimensions.
        return roundCrop(pool, toTransform)
    }

    private fun roundCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
        var result: Bitmap? = null
        if (source == null) {
            return null
        }
        // A new bitmap is created only when the pool returns null.
        result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        if (result == null) {
            result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(result)
        val paint = Paint()
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val rectF = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        // The rect matches the source size, so the CLAMP shader maps source pixels one to one;
        // only the area inside the rounded rectangle is painted.
        canvas.drawRoundRect(rectF, radius, radius, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {}
}
