/*
 * Draws a filled background with a transparent circular hole, a stroked ring, and a wave that
 * repeatedly expands outward from the ring's outer edge. Attributes are read once at construction
 * and copied into three paints. onMeasure sets maxRadius, which decides whether the background and
 * ring are drawn. startWaveAnimation runs a ValueAnimator that writes waveRadius, waveAlpha and
 * waveStrokeWidth and requests redraws, and onDraw reads those fields. When the animator ends,
 * animationFinished stops all wave drawing and the listener's onBoostFinished is called.
 */
package com.albetix.clean.boost.memory.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.albetix.clean.R
import com.albetix.clean.base.util.DeviceInfo
import com.albetix.clean.boost.memory.contract.MemoryBoostListener

class CircleView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * 最大半径
     */
    private var maxRadius: Float = 0f
    /**
     * stylable file
     */
    // 圆环的宽度
    private var ringWidth: Float = 0f
    // 圆环的内径
    private var ringRadius: Float = 0f
    // 圆环的颜色
    private var ringColor: Int = 0
    // 背景色
    @ColorInt
    private var bgColor: Int = 0
    // 波纹颜色
    private var waveColor: Int = 0
    /**
     * Radius of the hole cut into the background; it is drawn only when it lies strictly between 0
     * and maxRadius.
     */
    private var bgRadius: Float = 0f

    // 圆环画笔
    private lateinit var ringPaint: Paint
    /**
     * Last EXACTLY size seen by measureDimension; it starts at 0, so AT_MOST or UNSPECIFIED specs
     * that arrive before any EXACTLY spec measure as 0.
     */
    private var measuredSize: Int = 0


    /**
     * wave param
     */
    private var waveStrokeWidth: Float = 0f
    /**
     * Distance the wave travels beyond the ring's outer edge during one animator cycle, set to
     * 50dp in init.
     */
    private var waveSpacing: Float = 0f
    /**
     * Stroke width of the wave at the start of each cycle; also the amount the echo circles add to
     * or subtract from that width.
     */
    private var waveStrokeStep: Float = 0f
    private var waveAlpha: Int = 0

    private lateinit var wavePaint: Paint
    private lateinit var bgPaint: Paint


    /**
     * wave animation
     */
    private var waveRadius: Float = 0f

    /**控件中心点*/
    private var centerX: Float = 0.0f
    private var centerY: Float = 0.0f


    private var cleanListener: MemoryBoostListener? = null

    /**
     * Becomes true the first time the wave passes the midpoint of its travel, and it is never
     * reset, so every later first-half frame draws the leading echo.
     */
    private var wavePassed: Boolean = false
    private var animationFinished: Boolean = false

    init {
        waveSpacing = DeviceInfo.dpToPx(context, 50f).toFloat()
        waveAlpha = 255
        waveStrokeStep = DeviceInfo.dpToPx(context, 2f).toFloat()

        // A hardware layer makes the XOR draws of the background combine with this view's own
        // pixels.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // 从自定义属性中获取设置的值
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView, 0, 0)
        try {
            // Missing attributes leave the field at 0.
            if (typedArray.hasValue(R.styleable.CircleView_bgColor))
                bgColor = typedArray.getColor(R.styleable.CircleView_bgColor, 0x00000000)

            if (typedArray.hasValue(R.styleable.CircleView_ringColor))
                ringColor = typedArray.getColor(R.styleable.CircleView_ringColor, 0x00000000)

            if (typedArray.hasValue(R.styleable.CircleView_waveColor))
                waveColor = typedArray.getColor(R.styleable.CircleView_waveColor, 0x00000000)

            if (typedArray.hasValue(R.styleable.CircleView_bgRadius))
                bgRadius = typedArray.getDimension(R.styleable.CircleView_bgRadius, 0f)

            if (typedArray.hasValue(R.styleable.CircleView_ringWidth))
                ringWidth = typedArray.getDimension(R.styleable.CircleView_ringWidth, 0f)

            if (typedArray.hasValue(R.styleable.CircleView_ringRadius))
                ringRadius = typedArray.getDimension(R.styleable.CircleView_ringRadius, 0f)
        } finally {
            typedArray.recycle()
        }

        // Runs after the attributes are read because the paints copy the colors and widths at this
        // point; waveStrokeWidth is still 0 here, and onDraw sets the wave width on every frame.
        initPaints()
    }

    private fun initPaints() {
        // initialize the ring paint
        ringPaint = Paint()
        ringPaint.isAntiAlias = true
        ringPaint.color = ringColor
        ringPaint.strokeWidth = ringWidth
        ringPaint.style = Paint.Style.STROKE

        // initialize the wave paint
        wavePaint = Paint()
        wavePaint.isAntiAlias = true
        wavePaint.color = waveColor
        wavePaint.alpha = waveAlpha
        wavePaint.strokeWidth = waveStrokeWidth
        wavePaint.style = Paint.Style.STROKE

        // initialize the bg paint
        bgPaint = Paint()
        bgPaint.isAntiAlias = true
        bgPaint.color = bgColor
        bgPaint.style = Paint.Style.FILL_AND_STROKE
        // XOR of two opaque draws in the same color clears their overlap, so drawing the rectangle
        // and then the circle leaves a transparent disc.
        bgPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(measureDimension(widthMeasureSpec), measureDimension(heightMeasureSpec))
        // Half the smaller side, using integer division, minus half the ring width; for example,
        // 301x400 with ringWidth 20 gives 150 - 10 = 140.
        maxRadius = (if (measuredWidth < measuredHeight) measuredWidth else measuredHeight) / 2 - ringWidth / 2.0f
    }

    /**
     * With EXACTLY 500 recorded, a later AT_MOST 400 yields 400 and AT_MOST 600 yields 500.
     */
    private fun measureDimension(measureSpec: Int): Int {
        var result: Int
        val mode = View.MeasureSpec.getMode(measureSpec)
        val size = View.MeasureSpec.getSize(measureSpec)
        result = measuredSize
        when (mode) {
            View.MeasureSpec.AT_MOST -> result = Math.min(measuredSize, size)
            View.MeasureSpec.UNSPECIFIED -> result = measuredSize
            View.MeasureSpec.EXACTLY -> {
                measuredSize = size
                result = size
            }
        }
        return result
    }

    override fun onDraw(canvas: Canvas) {
        centerX = width / 2f
        centerY = height / 2f

        if (canvas != null) {

            // 绘制圆圈背景
            if (bgRadius > 0f && bgRadius < maxRadius) {
                bgPaint.color = bgColor
                // Forces full opacity whatever bgColor's alpha is, so the second XOR draw clears
                // the disc completely.
                bgPaint.alpha = 255
                canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint)
                canvas.drawCircle(centerX, centerY, bgRadius, bgPaint)
            }

            // 绘制外圈
            if (ringRadius > 0f && ringRadius < maxRadius) {
                canvas.drawCircle(centerX, centerY, ringRadius, ringPaint)
            }

            if (!animationFinished) {
                // With ringRadius 100, ringWidth 10 and spacing 50, the wave travels from 105 to
                // 155 and is drawn only inside that range.
                if (waveRadius > ringRadius && waveRadius < ringRadius + ringWidth / 2 + waveSpacing) {
                    wavePaint.alpha = waveAlpha
                    wavePaint.strokeWidth = waveStrokeWidth
                    canvas.drawCircle(centerX, centerY, waveRadius, wavePaint)
                }
                // In the same example, past 130 (the midpoint) an echo is drawn 25 behind the
                // wave, thicker and more opaque. Before the midpoint, in later cycles, the echo is
                // drawn 25 ahead and thinner.
                if (waveRadius - (ringRadius + ringWidth / 2 + waveSpacing / 2) > 0) {
                    wavePassed = true
                    wavePaint.strokeWidth = waveStrokeWidth + waveStrokeStep / 2
                    wavePaint.alpha = waveAlpha + 127
                    canvas.drawCircle(centerX, centerY, waveRadius - waveSpacing / 2, wavePaint)

                } else if (wavePassed) {
                    wavePaint.strokeWidth = waveStrokeWidth - waveStrokeStep / 2
                    wavePaint.alpha = waveAlpha - 127

                    canvas.drawCircle(centerX, centerY, waveRadius + waveSpacing / 2, wavePaint)
                }
            }
        }
    }

    /**
     * With repeatCount 3 the animator runs four 1000 ms cycles of linear travel from the ring's
     * outer edge out to waveSpacing beyond it.
     */
    fun startWaveAnimation(listener: MemoryBoostListener) {
        cleanListener = listener
        val start = ringRadius + ringWidth / 2
        val end = start + waveSpacing

        val valueAnimator = ValueAnimator.ofFloat(start, end)
        valueAnimator.repeatCount = 3
        valueAnimator.duration = 1000
        valueAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            // Falls from 1 to 0 over each cycle; at the halfway point alpha is 127 and the stroke
            // is half of waveStrokeStep.
            val fraction = (end - value) / (end - start)
            waveRadius = value
            waveAlpha = (255 * fraction).toInt()
            waveStrokeWidth = waveStrokeStep * fraction
            postInvalidate()
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Set before the listener is called, so any redraw from then on skips the wave.
                animationFinished = true
                listener.onBoostFinished()
                postInvalidate()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.start()
    }

    fun setBgColor(color: Int) {
        // Does not invalidate; the new color shows on the next draw because onDraw reapplies
        // bgColor to the paint.
        bgColor = color
    }
}
