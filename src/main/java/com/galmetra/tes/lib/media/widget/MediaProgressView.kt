/*
 * Draws a round progress indicator: a filled inner circle, a full background ring around it, a
 * clockwise arc from the top whose sweep is the progress out of 100, and the progress as centred
 * "N%" text. Colours and sizes are read from XML attributes once in init, and the lazily built
 * paints copy those fields when first used, so no paint may be touched before initAttrs runs.
 * setProgress stores the value and posts a redraw, and onDraw recomputes the geometry from the
 * current view size each time.
 */
package com.galmetra.tes.lib.media.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.galmetra.tes.lib.media.R
import kotlin.math.ceil

/** 圆形实心进度条  */
class MediaProgressView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    //进度以及最大进度
    private var mProgress = 0 // 当前进度|%
    private val mTotalProgress = 100 // 总进度|%

    //圆心坐标、外圈半径、内圈半径
    private var mXCenter = 0
    private var mYCenter = 0
    private var mRingRadius = 0f // 外圈半径
    private var mRadius = 0f // 内圆半径
    private var mStrokeWidth = 0f // 外圈绘制宽度

    //内圆、外圈、实时进度颜色
    private var mCircleColor = 0
    private var mRingBgColor = 0
    private var mRingColor = 0

    //中间绘制文字的颜色、宽度以及高度
    private var mTextColor = 0
    private var mTxtWidth = 0f
    private var mTxtHeight = 0f
    private val oval = RectF()
    private val ovalBg = RectF()
    /** 内圆画笔  */
    private val mCirclePaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true // 抗锯齿
            color = mCircleColor // 设置颜色
            style = Paint.Style.FILL // 实心
        }
    }
    /** 外圈画笔  */
    private val mRingPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true // 抗锯齿
            color = mRingColor // 设置颜色
            style = Paint.Style.STROKE // 空心
            strokeWidth = mStrokeWidth // 设置空心边框宽度
        }
    }
    /** 外圈背景画笔  */
    private val mRingPaintBg: Paint by lazy {
        Paint().apply {
            isAntiAlias = true // 抗锯齿
            color = mRingBgColor // 设置颜色
            style = Paint.Style.STROKE // 空心
            strokeWidth = mStrokeWidth // 设置空心边框宽度
        }
    }
    /** 画字笔  */
    private val mTextPaint: Paint by lazy {
        // Created when initVariable first reads it, after initAttrs, so the text size is half the
        // inner radius, 40px with the default 80px radius.
        Paint()
            .apply {
                isAntiAlias = true // 抗锯齿
                style = Paint.Style.FILL // 实心
                color = mTextColor // 文字颜色
                textSize = mRadius / 2
                isFakeBoldText = true
            }
    }



    /**
     * 初始化字段
     */
    private fun initVariable() {
        // 测量文字高度
        val textPaintFontMetrics = mTextPaint.fontMetrics
        // Line height from ascent to descent, rounded up; onDraw shifts the baseline down by a
        // quarter of it to roughly centre the text vertically.
        mTxtHeight = ceil(textPaintFontMetrics.descent - textPaintFontMetrics.ascent).toFloat()
    }

    /**
     * 初始化属性
     */
    private fun initAttrs(
        context: Context,
        attrs: AttributeSet,
    ) {
        //初始化自定义属性
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.MediaProgressView, 0, 0
        )
        // 通过color和size，实现通过自定义属性获取
        mRadius = typedArray.getDimension(R.styleable.MediaProgressView_radius, 80f)
        // The defaults passed to getDimension are raw pixels, not dp.
        mStrokeWidth = typedArray.getDimension(R.styleable.MediaProgressView_ringWidth, 10f)
        mCircleColor = typedArray.getColor(R.styleable.MediaProgressView_circleColor, Color.WHITE)
        mRingColor = typedArray.getColor(R.styleable.MediaProgressView_ringColor, Color.WHITE)
        mRingBgColor = typedArray.getColor(R.styleable.MediaProgressView_ringBgColor, Color.WHITE)
        mTextColor = typedArray.getColor(R.styleable.MediaProgressView_textColor, Color.WHITE)
        // The ring's stroke is centred on this radius, so with the defaults 80 and 10 it is 85 and
        // the stroke spans 80 to 90, its inner edge touching the filled circle.
        mRingRadius = mRadius + mStrokeWidth / 2
    }

    /**
     * 绘制方法
     * @param canvas 画布
     */
    override fun onDraw(canvas: Canvas) {
        // 获取圆心坐标
        mXCenter = width / 2
        mYCenter = height / 2
        // 绘制内圆
        canvas.drawCircle(mXCenter.toFloat(), mYCenter.toFloat(), mRadius, mCirclePaint)
        // 绘制外圈（圆环）
        ovalBg.left = mXCenter - mRingRadius
        ovalBg.top = mYCenter - mRingRadius
        ovalBg.right = mXCenter - mRingRadius + 2 * mRingRadius
        ovalBg.bottom = mYCenter - mRingRadius + 2 * mRingRadius
        canvas.drawArc(
            ovalBg, 0f, 360f, false, mRingPaintBg
        ) //绘制外圈背景
        // Zero or negative progress draws no arc, leaving only the background ring.
        if (mProgress > 0) {
            oval.left = mXCenter - mRingRadius
            oval.top = mYCenter - mRingRadius
            oval.right = mXCenter - mRingRadius + 2 * mRingRadius
            oval.bottom = mYCenter - mRingRadius + 2 * mRingRadius
            // The sweep starts at -90 degrees, the top, and runs clockwise; progress 25 gives 360
            // * 25 = 9000, divided by 100f, a 90 degree arc.
            canvas.drawArc(
                oval, -90f, 360 * mProgress / mTotalProgress.toFloat(), false,
                mRingPaint
            ) //绘制进度圆弧，-90表示从顶部开始
        }
        // 绘制文字
        // 获取文本宽度
        val content = "$mProgress%" // 文本内容
        // Measured on every draw because the text changes with progress; half the width is
        // subtracted to centre it horizontally.
        mTxtWidth = mTextPaint.measureText(
            content, 0,
            content.length
        ) // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        // 绘制字体，需要文本宽度一半以及文本高度四分之一
        canvas.drawText(
            content, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4,
            mTextPaint
        )
    }

    /**
     * 设置进度控制View重绘
     * @param progress 进度
     */
    fun setProgress(progress: Int) {
        mProgress = progress
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate()
    }

    init {
        // initAttrs must run before initVariable, whose first use of mTextPaint fixes its size and
        // colour from the fields just read.
        initAttrs(context, attrs)
        initVariable()
    }
}
