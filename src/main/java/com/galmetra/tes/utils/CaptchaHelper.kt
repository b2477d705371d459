/*
 * Draws a captcha string into a 300×100 white bitmap, giving each character a random color, bold
 * flag and position, then adds two random colored lines. The companion keeps one shared instance,
 * and its random generator and padding fields carry the drawing position from randomPadding to
 * each drawText call. createCaptchaBitmap resets that position at the start of every call.
 */
package com.galmetra.tes.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import java.util.Random

/**
 * @explain: 验证码生成帮助类
 */
class CaptchaHelper {

    private var mPaddingLeft: Float = 0f

    private var mPaddingTop: Float = 0f

    private val mRandom = Random()

    companion object {

        private val instance = CaptchaHelper()

        fun createCaptchaBitmap(code: String): Bitmap = instance.createCaptchaBitmap(code)
    }

    fun createCaptchaBitmap(code: String): Bitmap {
        val bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        // Reset so every bitmap starts at the left edge; otherwise a second call on the shared
        // instance would continue from the previous call's x offset.
        mPaddingLeft = 0f
        mPaddingTop = 0f
        val paint = Paint()
        paint.textSize = 60f

        // Each character moves x right by 30–69 px before it is drawn, so after n characters x
        // lies between 30n and 69n; for four characters that is 120 to 276.
        for (c in code) {
            randomTextStyle(paint)
            randomPadding()
            canvas.drawText("$c", mPaddingLeft, mPaddingTop, paint)
        }

        //画两条随机线
        drawLine(canvas, paint)
        drawLine(canvas, paint)

        canvas.save()
        canvas.restore()
        return bitmap
    }

    /**
     * Reuses the text paint and sets its stroke width and a new color; both endpoints are drawn
     * inside the 300×100 area.
     */
    private fun drawLine(canvas: Canvas, paint: Paint) {
        val color = randomColor()
        val startX = mRandom.nextInt(300)
        val startY = mRandom.nextInt(100)
        val stopX = mRandom.nextInt(300)
        val stopY = mRandom.nextInt(100)
        paint.strokeWidth = 2f
        paint.color = color
        canvas.drawLine(startX.toFloat(), startY.toFloat(), stopX.toFloat(), stopY.toFloat(), paint)
    }

    /**
     * 得到随机颜色
     */
    private fun randomColor(): Int {
        var rgb = ""
        repeat(3) {
            // nextInt(255) gives 0–254, and padding to two hex digits keeps the string at six
            // digits, so "#RRGGBB" always parses.
            var str = Integer.toHexString(mRandom.nextInt(255))
            if (str.length == 1) {
                str = "0$str"
            }
            rgb += str
        }
        return Color.parseColor("#$rgb")
    }

    private fun randomTextStyle(paint: Paint) {
        paint.color = randomColor()
        //true为粗体，false为非粗体
        paint.isFakeBoldText = mRandom.nextBoolean()
        //随机倾斜角度与方向
        val skewX = (mRandom.nextInt(11) / 10).toFloat()
        // The integer division above makes skewX 0 for draws 0–9 and 1.0 only for 10, so the
        // random sign matters only in that case.
        paint.textSkewX = if (!mRandom.nextBoolean()) -skewX else skewX
    }

    /**
     * Besides the horizontal step, the baseline y is set fresh each time to 70–84 px rather than
     * accumulating.
     */
    private fun randomPadding() {
        //文字之间的间距
        mPaddingLeft += (30 + mRandom.nextInt(40)).toFloat()
        //文字距离顶部的间距
        mPaddingTop = (70 + mRandom.nextInt(15)).toFloat()
    }

}
