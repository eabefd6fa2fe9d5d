/*
 * Draws a square button as a filled circle with a round-capped ring on top, and can animate or set
 * how far round that ring is drawn. The view takes its size from the width spec only, and
 * onMeasure sets the radius and centre that onDraw reads. onDraw builds the ring's rectangle once,
 * on the first draw, and keeps reusing it. The animation, setProgress and setCircleBg each change
 * sweepAngle or the ring paint and then call postInvalidate, so the next onDraw shows the change.
 */
package com.albetix.clean.home.main.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.matrix.framework.util.ColorUtils
import com.space.clean.R
import com.albetix.clean.base.util.DeviceInfo

class CircleProgressButton(private val mContext: Context, attrs: AttributeSet?) : View(mContext, attrs) {

    private lateinit var circlePaint: Paint
    private var radius: Float = 0f
    private lateinit var bgPaint: Paint

    private var defaultHeight: Float = 0f
    private var defaultWidth: Int = 0

    init {
        initPaints()
    }

    private fun initPaints() {
        defaultWidth = DeviceInfo.dpToPx(mContext, 202f)
        defaultHeight = DeviceInfo.dpToPx(mContext, 75f).toFloat()

        bgPaint = Paint()
        bgPaint.color = ColorUtils.getColor(mContext, R.color.circle_btn_bg)
        bgPaint.style = Paint.Style.FILL
        bgPaint.isAntiAlias = true

        circlePaint = Paint()
        circlePaint.color = ColorUtils.getColor(mContext, R.color.circle_btn_color)
        circlePaint.style = Paint.Style.STROKE
        circlePaint.strokeCap = Paint.Cap.ROUND
        circlePaint.isAntiAlias = true
        circlePaint.strokeWidth = DeviceInfo.dpToPx(mContext, 16f).toFloat()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The view is square: both sides follow the width spec
        val result = measureSize(widthMeasureSpec)
        setMeasuredDimension(result, result)

        radius = measuredWidth / 2f
        centerX = measuredWidth / 2f
        centerY = measuredHeight / 2f
    }

    /**
     * In EXACTLY mode the given size also replaces defaultWidth, so later AT_MOST passes are
     * capped at that size. For example, with a default of 202dp and AT_MOST 150dp, the result is
     * 150dp.
     */
    private fun measureSize(spec: Int): Int {
        val mode = MeasureSpec.getMode(spec)
        var result = defaultWidth
        val size = MeasureSpec.getSize(spec)
        when (mode) {
            MeasureSpec.EXACTLY -> {
                defaultWidth = size
                result = size
            }
            MeasureSpec.AT_MOST -> result = Math.min(defaultWidth, size)
            MeasureSpec.UNSPECIFIED -> result = defaultWidth
        }
        return result
    }

    private var centerX: Float = 0f
    private var centerY: Float = 0f

    override fun onDraw(canvas: Canvas?) {
        canvas?.drawCircle(centerX, centerY, radius, bgPaint)

        // The rectangle is built from the measured size at the first draw and then reused. It is
        // inset by strokeInset so the ring's stroke stays inside the view.
        if (progressRect == null) {
            progressRect = RectF().apply {
                left = strokeInset
                top = strokeInset
                right = measuredWidth - strokeInset
                bottom = measuredHeight - strokeInset
            }
        }
        canvas?.drawArc(progressRect, startAngle, sweepAngle, false, circlePaint)
    }

    /**
     * Kotlin initialises properties in the order they are declared, so this value and the angles
     * below are only set after the init block has run. initPaints must not read them.
     */
    private val strokeInset: Float = DeviceInfo.dpToPx(mContext, 18f).toFloat()
    private var progressRect: RectF? = null
    /**
     * Angles run clockwise from three o'clock, so 90 starts the ring at the bottom. A sweep of 360
     * draws the full ring.
     */
    private var startAngle = 90f
    private var sweepAngle = 360f


    /**
     * Resets the ring colour, then grows the ring from nothing to a full circle over 1500 ms,
     * redrawing on each frame. onAnimEnd runs once the animator ends.
     */
    fun playAnimation(onAnimEnd: () -> Unit) {
        circlePaint.color = ColorUtils.getColor(mContext, R.color.circle_btn_color)
        val animator = ValueAnimator.ofFloat(0f, 360f)
        animator.duration = 1500
        animator.addUpdateListener {
            sweepAngle = it.animatedValue as Float
            postInvalidate()
        }
        animator.addListener(AnimEndListener(onAnimEnd))
        animator.start()
    }

    /**
     * Takes degrees, not a fraction: 180 draws half the ring, starting at the bottom.
     */
    fun setProgress(progress: Float) {
        sweepAngle = progress
        postInvalidate()
    }

    /**
     * The color argument is a colour resource, which is resolved through ColorUtils. The ring is
     * also reset to a full circle.
     */
    fun setCircleBg(color: Int) {
        sweepAngle = 360f
        circlePaint.color = ColorUtils.getColor(mContext, color)
        postInvalidate()
    }
}
