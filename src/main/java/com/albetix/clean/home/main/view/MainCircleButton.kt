/*
 * A circular start button whose tap plays a grow-then-shrink press effect and then switches into a
 * spinning busy state until resetAnimation ends it. onTouchEvent drives the press effect on
 * imgBtn. When the shrink finishes, PulseListener clears the progress ring, starts the endless
 * rotation on imgRotate and changes the ring background. The animating flag is set on release and
 * is cleared only by the callback that resetAnimation passes to circleView.playAnimation, so every
 * touch between those two points is swallowed.
 */
package com.albetix.clean.home.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout

import com.space.clean.R

class MainCircleButton : LinearLayout {

    private lateinit var view: View

    private lateinit var circleView: CircleProgressButton

    private lateinit var imgBtn: ImageView

    private lateinit var imgRotate: ImageView

    /**
     * True from a completed tap until resetAnimation's callback runs. While it is true,
     * onTouchEvent consumes every event and does nothing.
     */
    private var animating = false

    constructor(context: Context) : super(context)

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        view = LayoutInflater.from(context).inflate(R.layout.c4, this, false)
        addView(view)
        initViews()
    }

    private fun initViews() {
        circleView = view.findViewById(R.id.bs) as CircleProgressButton
        imgRotate = view.findViewById(R.id.f2) as ImageView
        imgBtn = view.findViewById(R.id.e7) as ImageView
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning true without calling super blocks both the press effect and click delivery
        // while busy.
        if (animating) {
            return true
        } else {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Grows the icon to 110% around its centre over 200 ms, and fillAfter holds
                    // that size until the finger lifts.
                    val anim = ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                    anim.duration = 200
                    anim.fillAfter = true
                    anim.interpolator = LinearInterpolator()
                    imgBtn.startAnimation(anim)
                }
                // A cancel (the parent took the gesture) fires no click, so it only shrinks back.
                MotionEvent.ACTION_CANCEL -> imgBtn.clearAnimation()
                MotionEvent.ACTION_UP -> {
                    imgBtn.clearAnimation()
                    // A release beyond the window touch slop counts as cancelled: returning false
                    // skips super, so no click fires and the busy state is not entered.
                    if (isTouchOutside(event!!, view)) {
                        return false
                    }
                    // Shrinks the icon from 110% to 90% in 100 ms, and its listener starts the
                    // busy state. animating is set now, so touches during the shrink are already
                    // ignored.
                    val anim = ScaleAnimation(1.1f, 0.9f, 1.1f, 0.9f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                    anim.duration = 100
                    anim.setAnimationListener(PulseListener())
                    anim.interpolator = LinearInterpolator()
                    imgBtn.startAnimation(anim)
                    animating = true
                }
            }
        }
        return super.onTouchEvent(event)
    }

    private fun isTouchOutside(event: MotionEvent, view: View): Boolean {
        // Coordinates are relative to this view and are compared with the inflated child's size,
        // widened by the slop. With a slop of 16 and a width of 200, x = 216 still counts as
        // inside and x = 217 as outside.
        val x = event.x.toInt()
        val y = event.y.toInt()
        val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
        return x < -slop || y < -slop || x > view.getWidth() + slop || y > view.getHeight() + slop
    }

    /**
     * Restores the button image and hides the spinner at once, but animating stays true until
     * circleView calls back, and only then does onAnimEnd run.
     */
    fun resetAnimation(onAnimEnd: () -> Unit) {
        imgBtn.setImageResource(R.mipmap.an)
        imgRotate.clearAnimation()
        imgRotate.visibility = View.GONE
        circleView.playAnimation({
            animating = false
            onAnimEnd()
        })
    }

    fun setIdleImage() {
        imgBtn.setImageResource(R.mipmap.v)
    }

    inner class PulseListener : Animation.AnimationListener {

        /**
         * Decides what happens when a scale animation ends: true chains another scale animation,
         * while false enters the busy state.
         */
        private val pulse: Boolean

        constructor(pulseBackward: Boolean = false) {
            this.pulse = pulseBackward
        }

        override fun onAnimationStart(animation: Animation?) {
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            imgBtn.clearAnimation()
            if (pulse) {
                // Scales the icon from 90% back to 100% in 100 ms with a new pulsing listener, so
                // this branch starts again each time it ends.
                val anim = ScaleAnimation(0.9f, 1f, 0.9f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                anim.setAnimationListener(PulseListener(true))
                anim.duration = 100
                anim.interpolator = LinearInterpolator()
                imgBtn.startAnimation(anim)
            } else {
                // Progress is reset to zero before the ring background is switched for the busy
                // state.
                circleView.setProgress(0.0f)
                //ImageView rotate animation start
                val animRotate = RotateAnimation(0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f)
                // One full turn every 800 ms at constant speed, repeating until resetAnimation
                // clears it.
                animRotate.repeatCount = Animation.INFINITE
                animRotate.fillAfter = true
                animRotate.duration = 800
                animRotate.interpolator = LinearInterpolator()
                imgRotate.startAnimation(animRotate)
                imgRotate.visibility = View.VISIBLE
                //ImageView rotate animation end
                circleView.setCircleBg(R.color.circle_bg)
            }
        }
    }
}
