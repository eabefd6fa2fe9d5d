package com.albetix.clean.home.main.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.matrix.framework.util.ColorUtils
import com.space.clean.R
import com.albetix.clean.base.util.DeviceInfo

class StatusView : LinearLayout {

    private val mContext: Context

    private lateinit var rootView: View

    private lateinit var circleProgress: CircleProgressBar
    lateinit var tvState: TextView
    lateinit var tvUsed: TextView
    lateinit var tvTotal: TextView
    lateinit var tvCategory: TextView

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        // The layout is inflated with this view as parent but not attached, then added explicitly
        // below.
        rootView = LayoutInflater.from(context).inflate(R.layout.dk, this, false)
        addView(rootView)
        // Views must be bound before applyAttributes, because every attribute is written onto one
        // of them.
        initViews()
        if (attrs != null) {
            applyAttributes(attrs)
        }
    }

    private fun initViews() {
        circleProgress = rootView.findViewById(R.id.j5) as CircleProgressBar
        tvState = rootView.findViewById(R.id.oa) as TextView
        tvUsed = rootView.findViewById(R.id.ok) as TextView
        tvTotal = rootView.findViewById(R.id.oh) as TextView

        tvCategory = rootView.findViewById(R.id.mn) as TextView
    }


    private fun applyAttributes(attrs: AttributeSet) {
        // The numeric indexes are positions in this styleable array. Each attribute is applied
        // only when present, so unset ones leave the layout's own values in place.
        val array = mContext.obtainStyledAttributes(attrs, com.albetix.clean.R.styleable.StatusView, 0, 0)
        try {
            // define circle progress bar color
            if (array.hasValue(3)) {
                val color = array.getColor(3,
                        ColorUtils.getColor(mContext, R.color.colorPrimary))
                circleProgress.setRingColor(color)
            }
            // define circle progress bar thickness
            if (array.hasValue(4)) {
                // The attribute is read as a whole number of dp and converted to pixels for the
                // ring stroke.
                val thickness = array.getInteger(4, 4)
                circleProgress.setStrokeWidth(DeviceInfo.dpToPx(mContext, thickness.toFloat()).toFloat())
            }
            // define circle backgroud border バックグラウンド色を指定
            if (array.hasValue(2)) {
                val color = array.getColor(2, ColorUtils.getColor(mContext, R.color.colorAccent))
                circleProgress.setBgColor(color)
            }
            // define circle total progress total
            if (array.hasValue(10)) {
                val totalProgress = array.getFloat(10, 360f)
                circleProgress.setTotalProgress(totalProgress)
            }
            // define circle progress current
            if (array.hasValue(6)) {
                val progress = array.getFloat(6, 0f)
                circleProgress.setCurProgress(progress)
            }

            // define circle inside fill color
            if (array.hasValue(7)) {
                val color = array.getColor(7, ColorUtils.getColor(mContext, R.color.white))
                circleProgress.setFillColor(color)
            }

            if (array.hasValue(8)) {
                tvState.setTextColor(array.getColor(8, ColorUtils.getColor(mContext, R.color.white)))
            }
            if (array.hasValue(9)) {
                // Text size is read as an integer and applied in sp, so it follows the user's font
                // scale.
                tvState.setTextSize(TypedValue.COMPLEX_UNIT_SP, array.getInteger(9, 12).toFloat())
            }

            if (array.hasValue(13)) {
                tvUsed.setTextColor(array.getColor(13, ColorUtils.getColor(mContext, R.color.white)))
            }
            if (array.hasValue(14)) {
                tvUsed.setTextSize(TypedValue.COMPLEX_UNIT_SP, array.getInteger(14, 12).toFloat())
            }

            if (array.hasValue(11)) {
                tvTotal.setTextColor(array.getColor(11, ColorUtils.getColor(mContext, R.color.white)))
            }
            if (array.hasValue(12)) {
                tvTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, array.getInteger(12, 12).toFloat())
            }

            if (array.hasValue(0)) {

                tvCategory.setTextColor(array.getColor(0, ColorUtils.getColor(mContext, R.color.white)))
            }

            if (array.hasValue(1)) {
                tvCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, array.getInteger(1, 12).toFloat())
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if a setter throws.
            array.recycle()
        }
    }

    fun animateProgress(progress: Float) {
        // The argument is a fraction of the total. With total 360 and progress 0.5, the ring
        // animates from its current value to 180.
        val valueAnimator = ValueAnimator.ofFloat(circleProgress.getCurProgerss(), circleProgress.getTotalProgerss() * progress)
        // The animation runs for 500 ms at constant speed. Each frame pushes the interpolated
        // value into the ring.
        valueAnimator.duration = 500
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.addUpdateListener { animation -> circleProgress.updateProgress(animation.animatedValue as Float) }
        valueAnimator.start()
    }

    fun setProgressColor(color: Int) {
        circleProgress.setRingColor(color)
    }
}
