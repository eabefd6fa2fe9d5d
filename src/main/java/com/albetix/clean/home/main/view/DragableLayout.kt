/*
 * Hosts a panel, swipeLayout, that slides up and down inside this RelativeLayout. When collapsed,
 * only the heights of upLayout and the arrow button are left in view; when expanded, the whole
 * panel shows. A ViewDragHelper moves the panel. It gets its touches through onInterceptTouchEvent
 * and onTouchEvent, and computeScroll keeps it settling frame by frame. expand, collapse, the
 * arrow button and the release logic all target the same two top positions. onViewPositionChanged
 * turns the upward travel into slideOffset, a value from 0 to 1. isExpanded reads that value, and
 * it is also passed to the OffsetListener.
 */
package com.albetix.clean.home.main.view

import android.content.Context
import android.support.v4.view.ViewCompat
import android.support.v4.widget.ViewDragHelper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.space.clean.R

class DragableLayout(private val context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    private lateinit var swipeLayout: LinearLayout
    private lateinit var bottomLayout: View
    private lateinit var upLayout: View
    private lateinit var btnArrow: RelativeLayout
    private lateinit var arrow: ImageView

    /**
     * The number of pixels the panel has moved up in total, starting from 0. Because it starts at
     * 0, isExpanded is false until the panel is dragged or slid.
     */
    private var dragOffset: Int = 0
    private var slideOffset: Float = 0f
    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1.0f, DragableCallback())
    private var offsetListener: OffsetListener? = null
    private var expanded = true

    override fun onFinishInflate() {
        super.onFinishInflate()
        swipeLayout = findViewById(R.id.lf) as LinearLayout
        bottomLayout = findViewById(R.id.ao) as View
        upLayout = findViewById(R.id.oo) as View
        btnArrow = findViewById(R.id.av) as RelativeLayout
        arrow = findViewById(R.id.ae) as ImageView

        // Makes the arrow bob 30 px up and back down, forever.
        val animation = TranslateAnimation(0f, 0f, 0f, -30f)
        animation.duration = 800
        animation.fillAfter = false
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        arrow.startAnimation(animation)

        btnArrow.setOnClickListener {
            if (isExpanded) {
                collapse()
            } else {
                expand()
            }
        }

        // Runs once, after the first layout, and then removes itself. A negative bottom margin
        // equal to bottomLayout's height pushes that part of the panel below the parent's bottom
        // edge.
        swipeLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver
        .OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                swipeLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val params = swipeLayout.layoutParams as RelativeLayout.LayoutParams
                params.bottomMargin = -bottomLayout.height
                swipeLayout.layoutParams = params
            }
        })

    }

    fun setOffsetListener(listener: OffsetListener) {
        this.offsetListener = listener

    }

    /**
     * An up or cancel event ends any drag in progress. For other events, the helper takes over
     * from child views once a drag passes the touch slop.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val action = ev?.action
        return if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel()
            false
        } else dragHelper.shouldInterceptTouchEvent(ev)

    }


    /**
     * Every event goes to the helper first. The method returns true when the touch is inside the
     * panel. A touch-down outside the panel while it is expanded collapses it and is consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        event?.let {
            var res = isTouchInside(swipeLayout, it)
            if (it.action == MotionEvent.ACTION_DOWN && isExpanded) {
                if (!res) {
                    collapse()
                    res = true
                }
            }
            return res
        }

        return true
    }

    /**
     * A smooth slide or settle only moves forward while this keeps posting frames.
     * continueSettling moves the panel one step and reports whether it is still moving.
     */
    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    /**
     * Checks whether the touch lies within the view's on-screen bounds.
     */
    private fun isTouchInside(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val viewX = location[0]
        val viewY = location[1]

        // Screen coordinates are used on both sides of the test, and touches exactly on an edge
        // count as inside.
        return !(event.rawX < viewX || event.rawX > viewX + view.width || event.rawY < viewY || event.rawY > viewY + view.height)
    }


    val isExpanded: Boolean
        get() = slideOffset > 0.5

    fun expand() {
        // Moves the panel's top so that its bottom lines up with the parent's bottom. The
        // invalidate call starts the computeScroll loop.
        dragHelper.smoothSlideViewTo(swipeLayout, 0, height - swipeLayout.height)
        postInvalidate()
    }

    fun collapse() {
        // For example, with a parent 1000 px high, upLayout 200 and btnArrow 60, the collapsed top
        // is 740.
        val slideTop = height - upLayout.height - btnArrow.height
        dragHelper.smoothSlideViewTo(swipeLayout, 0, slideTop)
        postInvalidate()
    }

    fun setArrow(resId: Int) {
        arrow.setImageResource(resId)
    }

    inner class DragableCallback : ViewDragHelper.Callback() {

        /**
         * Keeps the top between the expanded top (height minus swipeLayout.height) and the
         * collapsed top. For example, with a parent of 1000, a panel of 500 and a collapsed top of
         * 740, a drag to 300 is held at 500.
         */
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            return if (child == null) {
                super.clampViewPositionVertical(child, top, dy)
            } else Math.min(height - upLayout.height - btnArrow.height,
                            Math.max(top, height - swipeLayout.height))

        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return if (child != null) {
                measuredWidth - child.measuredWidth

            } else super.getViewHorizontalDragRange(child)
        }

        /**
         * The helper uses this range in its slop checks and to scale how long settling takes.
         */
        override fun getViewVerticalDragRange(child: View): Int {
            return if (child != null) {
                bottomLayout.height

            } else super.getViewVerticalDragRange(child)
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // dy is positive when the panel moves down, so upward travel increases dragOffset. For
            // example, rising 150 px with bottomLayout at 300 px gives a slideOffset of 0.5.
            dragOffset -= dy
            slideOffset = dragOffset.toFloat() / bottomLayout.height
            // These exact matches only happen when the travel comes out exactly at 0, or exactly
            // at bottomLayout's height. At 0, the hiding margin comes back and the arrow turns
            // upright; at 1, the margin is cleared and the arrow turns around its centre.
            if (slideOffset == 0f) {
                val params = swipeLayout.layoutParams as RelativeLayout.LayoutParams
                params.bottomMargin = -bottomLayout.height
                swipeLayout.layoutParams = params
                arrow.pivotX = (arrow.width / 2).toFloat()
                arrow.pivotY = (arrow.height / 2).toFloat()
                arrow.rotation = 0f
            } else if (slideOffset == 1f) {
                val params = swipeLayout.layoutParams as RelativeLayout.LayoutParams
                params.bottomMargin = 0
                swipeLayout.layoutParams = params
                arrow.pivotX = (arrow.width / 2).toFloat()
                arrow.pivotY = (arrow.height / 2).toFloat()
                arrow.rotation = 180f
            }
            offsetListener?.onOffset(slideOffset)
            postInvalidate()
        }

        /**
         * A downward fling collapses the panel and an upward fling expands it. With no vertical
         * speed, the panel goes to the nearer end, judged by the 0.5 threshold. Both kinds of
         * slide need computeScroll to finish.
         */
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            if (yvel > 0) {
                dragHelper.smoothSlideViewTo(swipeLayout, 0, height - upLayout.height - btnArrow.height)
            } else if (yvel < 0) {
                dragHelper.smoothSlideViewTo(swipeLayout, 0, height - swipeLayout.height)
            } else if (slideOffset > 0.5f) {
                dragHelper.settleCapturedViewAt(0, height - swipeLayout.height)
            } else {
                dragHelper.settleCapturedViewAt(0, height - upLayout.height - btnArrow.height)
            }
            postInvalidate()
        }

        /**
         * Only the panel can be captured, so the other children cannot be dragged.
         */
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return child == swipeLayout
        }
    }

    /**
     * Receives slideOffset on every position change, whether from a drag or a settle.
     */
    interface OffsetListener {
        fun onOffset(offset: Float)
    }

}
