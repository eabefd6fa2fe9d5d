/*
 * Combines a circular progress ring with four text labels inflated from one layout, styles them
 * from XML attributes, and animates the ring. The two-argument constructor inflates the layout,
 * looks up the child views, then applies attributes, in that order, because applyAttributes writes
 * into the views found by the lookup. After construction, animateProgress moves the ring from its
 * current value toward a fraction of its total, and setProgressColor recolors the ring. The public
 * label fields let outside code set the label text directly.
 */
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

    /**
     * Every ring call in this class, both styling and animation, goes through this one reference
     * into the inflated layout.
     */
    private lateinit var circleProgress: CircleProgressBar
    /**
     * The label fields are public and lateinit and are assigned only in initViews, so reading one
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var tvState: TextView
    lateinit var tvUsed: TextView
    lateinit var tvTotal: TextView
    lateinit var tvCategory: TextView

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        // Inflated with this view as parent so the layout root gets LinearLayout layout params,
        // but with attachToRoot false, so it is added explicitly on the next line and kept in
        // rootView for the child lookups.
        rootView = LayoutInflater.from(context).inflate(R.layout.dk, this, false)
        addView(rootView)
        initViews()
        // With null attrs, styling is skipped and every child keeps what the layout defines.
        if (attrs != null) {
            applyAttributes(attrs)
        }
    }

    private fun initViews() {
        // Each lookup is cast with as, so a missing id or a view of another type makes
        // construction fail here.
        circleProgress = rootView.findViewById(R.id.j5) as CircleProgressBar
        tvState = rootView.findViewById(R.id.oa) as TextView
        tvUsed = rootView.findViewById(R.id.ok) as TextView
        tvTotal = rootView.findViewById(R.id.oh) as TextView

        tvCategory = rootView.findViewById(R.id.mn) as TextView
    }


    private fun applyAttributes(attrs: AttributeSet) {
        // The indexes are positions in this styleable array. Each attribute is applied
        // only when present, so unset ones leave the layout's own values in place.
        val array = mContext.obtainStyledAttributes(attrs, com.albetix.clean.R.styleable.StatusView, 0, 0)
        // The finally block recycles the TypedArray even if a getter throws, so it is released on
        // every path.
        try {
            // define circle progress bar color
            if (array.hasValue(com.albetix.clean.R.styleable.StatusView_sv_d_ringColor)) {
                val color = array.getColor(com.albetix.clean.R.styleable.StatusView_sv_d_ringColor,
                        ColorUtils.getColor(mContext, R.color.colorPrimary))
                circleProgress.setRingColor(color)
            }
            // define circle progress bar thickness
            if (array.hasValue(com.albetix.clean.R.styleable.StatusView_sv_e_thickness)) {
                // Thickness is read as a whole number in dp and passed through DeviceInfo.dpToPx,
                // so a value of 4 means 4 dp, not 4 pixels.
                val thickness = array.getInteger(com.albetix.clean.R.styleable.StatusView_sv_e_thickness, 4)
                circleProgress.setStrokeWidth(DeviceInfo.dpToPx(mContext, thickness.toFloat()).toFloat())
            }
            // define circle backgroud border バックグラウンド色を指定
            if (array.hasValue(com.albetix.clean.R.styleable.StatusView_sv_c_bgColor)) {
                val color = array.getColor(com.albetix.clean.R.styleable.StatusView_sv_c_bgColor, ColorUtils.getColor(mContext, R.color.colorAccent))
                circleProgress.setBgColor(color)
            }
            // define circle total progress total
            if (array.hasValue(com.albetix.clean.R.styleable.StatusView_sv_k_totalProgress)) {
                // Total and current progress share one scale, and animateProgress multiplies this
                // total by a fraction: with a total of 360, a fraction of 0.25 targets 90.
                val totalProgress = array.getFloat(com.albetix.clean.R.styleable.StatusView_sv_k_totalProgress, 360f)
                circleProgress.setTotalProgress(totalProgress)
            }
            // define circle progress current
            if (array.hasValue(com.albetix.clean.R.styleable.StatusView_sv_g_currentProgress)) {
                val progress = array.getFloat(com.albetix.clean.R.styleable.StatusView_sv_g_currentProgress, 0f)
                circleProgress.setCurProgress(progress)
            }

            // define circle inside fill color
            if (array.hasValue(com.albetix.clean.R.styleable.StatusView_sv_h_fillColor)) {
                val color = array.getColor(com.albetix.clean.R.styleable.StatusView_sv_h_fillColor, ColorUtils.getColor(mContext, R.color.white))
                circleProgress.setFillColor(color)
            }

            if (array.hasValue(com.albetix.clean.R.styleable.StatusView_sv_i_stateColor)) {
                tvState.setTextColor(array.getColor(com.albetix.clean.R.styleable.StatusView_sv_i_stateColor, ColorUtils.getColor(mContext, R.color.white)))
            }
            if (array.hasValue(com.albetix.clean.R.styleable.StatusView_sv_j_stateSize)) {
                // Label sizes are whole numbers applied as sp, so a value of 12 gives 12sp text
                // that follows the user's font scale.
                tvState.setTextSize(TypedValue.COMPLEX_UNIT_SP, array.getInteger(com.albetix.clean.R.styleable.StatusView_sv_j_stateSize, 12).toFloat())
            }

            if (array.hasValue(com.albetix.clean.R.styleable.StatusView_sv_n_usedColor)) {
                tvUsed.setTextColor(array.getColor(com.albetix.clean.R.styleable.StatusView_sv_n_usedColor, ColorUtils.getColor(mContext, R.color.white)))
            }
            if (array.hasValue(com.albetix.clean.R.styleable.StatusView_sv_o_usedSize)) {
                tvUsed.setTextSize(TypedValue.COMPLEX_UNIT_SP, array.getInteger(com.albetix.clean.R.styleable.StatusView_sv_o_usedSize, 12).toFloat())
            }

            if (array.hasValue(com.albetix.clean.R.styleable.StatusView_sv_l_totalColor)) {
                tvTotal.setTextColor(array.getColor(com.albetix.clean.R.styleable.StatusView_sv_l_totalColor, ColorUtils.getColor(mContext, R.color.white)))
            }
            if (array.hasValue(com.albetix.clean.R.styleable.StatusView_sv_m_totalSize)) {
                tvTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, array.getInteger(com.albetix.clean.R.styleable.StatusView_sv_m_totalSize, 12).toFloat())
            }

            if (array.hasValue(com.albetix.clean.R.styleable.StatusView_sv_a_categoryColor)) {

                tvCategory.setTextColor(array.getColor(com.albetix.clean.R.styleable.StatusView_sv_a_categoryColor, ColorUtils.getColor(mContext, R.color.white)))
            }

            if (array.hasValue(com.albetix.clean.R.styleable.StatusView_sv_b_categorySize)) {
                tvCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, array.getInteger(com.albetix.clean.R.styleable.StatusView_sv_b_categorySize, 12).toFloat())
            }
        } finally {
            array.recycle()
        }
    }

    fun animateProgress(progress: Float) {
        // Starts from the ring's present value rather than zero, so a new call continues from
        // where the last one left the ring. The end value is total times progress: a total of 360
        // and a progress of 0.5 ends at 180.
        val valueAnimator = ValueAnimator.ofFloat(circleProgress.getCurProgress(), circleProgress.getTotalProgress() * progress)
        // 500 ms with a linear interpolator, so the ring moves at a constant speed.
        valueAnimator.duration = 500
        valueAnimator.interpolator = LinearInterpolator()
        // Each frame passes the interpolated value to updateProgress, and the cast holds because
        // ofFloat produces Float values.
        valueAnimator.addUpdateListener { animation -> circleProgress.updateProgress(animation.animatedValue as Float) }
        // The animator is not stored, so calling again before it ends leaves the earlier animation
        // running alongside the new one.
        valueAnimator.start()
    }

    fun setProgressColor(color: Int) {
        // Changes only the ring color; the background, fill and label colors set from attributes
        // stay as they are.
        circleProgress.setRingColor(color)
    }
}
