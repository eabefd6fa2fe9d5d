package com.albetix.clean.batterysaver.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.albetix.clean.base.util.DeviceInfo

/**
 * The ring on the battery saver's cover: playHibernate sweeps an arc once round it, then runs the
 * action, so each app's hibernation is seen to complete before the next one starts.
 */
class CircleHibernateView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val ringWidth: Float = DeviceInfo.dpToPx(context, 4f).toFloat()
    private val ringPaint = Paint()
    private val sweepPaint = Paint()
    private val bounds = RectF()
    // Degrees of the arc drawn so far, 0 to 360.
    private var sweepAngle = 0f

    init {
        ringPaint.isAntiAlias = true
        ringPaint.color = Color.parseColor("#40FFFFFF")
        ringPaint.strokeWidth = ringWidth
        ringPaint.style = Paint.Style.STROKE

        sweepPaint.isAntiAlias = true
        sweepPaint.color = Color.WHITE
        sweepPaint.strokeWidth = ringWidth
        sweepPaint.style = Paint.Style.STROKE
        sweepPaint.strokeCap = Paint.Cap.ROUND
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = Math.min(width, height) / 2f - ringWidth
        if (radius <= 0f) {
            return
        }
        val centerX = width / 2f
        val centerY = height / 2f
        bounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
        canvas.drawCircle(centerX, centerY, radius, ringPaint)
        // Starts at 12 o'clock and runs clockwise.
        canvas.drawArc(bounds, -90f, sweepAngle, false, sweepPaint)
    }

    fun playHibernate(action: () -> Unit) {
        val animator = ValueAnimator.ofFloat(0f, 360f)
        animator.duration = 1000
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            sweepAngle = it.animatedValue as Float
            invalidate()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The ring empties again for the next app.
                sweepAngle = 0f
                invalidate()
                action()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.start()
    }
}
