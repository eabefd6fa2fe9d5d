/*
 * A clickable row that inflates a layout holding an icon, a title, a description, a list and an
 * arrow, then lets XML attributes and setters restyle those children. The two-argument constructor
 * inflates the layout and looks up every child before applyAttributes runs, because each attribute
 * block writes straight into one of those child views. Each XML attribute is applied only when it
 * is present, so anything left out keeps the inflated layout's own value. Touch handling here only
 * mirrors the pressed state, and clicks come from the base View handling that isClickable enables.
 */
package com.albetix.clean.home.main.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.space.clean.R
import com.albetix.clean.base.util.DeviceInfo
import com.matrix.framework.util.ColorUtils

class ImageTextView : LinearLayout {

    /**
     * Root of the inflated layout. It is added as this LinearLayout's only child, and every other
     * field is found inside it.
     */
    private lateinit var view: View

    private lateinit var imageView: ImageView

    private lateinit var tvTitle: TextView

    private lateinit var tvDesc: TextView

    private lateinit var recyclerView: RecyclerView

    private lateinit var arrow: ImageView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Inflating with attachToRoot false gives the child layout params generated by this view,
        // and addView then attaches it with those params.
        view = LayoutInflater.from(context).inflate(R.layout.bn, this, false)
        addView(view)
        // Marking the row clickable lets the base onTouchEvent consume the whole gesture and
        // deliver clicks, so the pressed-state handling below receives the later events.
        isClickable = true
        isFocusable = true

        imageView = view.findViewById(R.id.dv) as ImageView
        tvTitle = view.findViewById(R.id.og) as TextView
        tvDesc = view.findViewById(R.id.mu) as TextView
        recyclerView = view.findViewById(R.id.jc) as RecyclerView
        arrow = view.findViewById(R.id.ae) as ImageView

        // Null attrs leave every child exactly as inflated.
        attrs?.apply {
            applyAttributes(attrs)
        }
    }

    // Indices below are positions within the ImageTextView styleable array
    private fun applyAttributes(attrs: AttributeSet) {
        // The typed array must be recycled once it is read. The finally block releases it even if
        // a lookup or a layout-params cast throws.
        val a = context.obtainStyledAttributes(attrs, com.albetix.clean.R.styleable.ImageTextView, 0, 0)
        try {
            if (a.hasValue(com.albetix.clean.R.styleable.ImageTextView_itv_c_iconWidth)) {
                val width = a.getDimension(com.albetix.clean.R.styleable.ImageTextView_itv_c_iconWidth,
                        DeviceInfo.dpToPx(context, 40.0f).toFloat())
                // The cast requires the icon's parent in the inflated layout to be a
                // RelativeLayout. The float dimension is truncated to whole pixels, so 40.6px
                // becomes 40.
                val params = imageView.layoutParams as RelativeLayout.LayoutParams
                params.width = width.toInt()
                imageView.layoutParams = params
            }
            if (a.hasValue(com.albetix.clean.R.styleable.ImageTextView_itv_b_iconHeight)) {
                val height = a.getDimension(com.albetix.clean.R.styleable.ImageTextView_itv_b_iconHeight,
                        DeviceInfo.dpToPx(context, 40.0f).toFloat())
                val params = imageView.layoutParams as RelativeLayout.LayoutParams
                params.height = height.toInt()
                imageView.layoutParams = params
            }
            if (a.hasValue(com.albetix.clean.R.styleable.ImageTextView_itv_k_titleSize)) {
                // Size arrives already converted to pixels and is applied with COMPLEX_UNIT_PX so
                // it is not scaled a second time. For example, 14sp at a scaled density of 2
                // arrives as 28 and stays 28.
                val size = a.getDimensionPixelSize(com.albetix.clean.R.styleable.ImageTextView_itv_k_titleSize, 12)
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
            }
            if (a.hasValue(com.albetix.clean.R.styleable.ImageTextView_itv_j_titleColor)) {
                // The XML attribute supplies an actual color value, whereas setTitleColor below
                // takes a color resource id.
                val color = a.getColor(com.albetix.clean.R.styleable.ImageTextView_itv_j_titleColor,
                        ColorUtils.getColor(context, R.color.white))
                tvTitle.setTextColor(color)
            }
            if (a.hasValue(com.albetix.clean.R.styleable.ImageTextView_itv_l_titleText)) {
                val text = a.getText(com.albetix.clean.R.styleable.ImageTextView_itv_l_titleText)
                tvTitle.text = text
            }
            if (a.hasValue(com.albetix.clean.R.styleable.ImageTextView_itv_h_descSize)) {
                val size = a.getDimensionPixelSize(com.albetix.clean.R.styleable.ImageTextView_itv_h_descSize, 12)
                tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
            }
            if (a.hasValue(com.albetix.clean.R.styleable.ImageTextView_itv_g_descColor)) {
                val color = a.getColor(com.albetix.clean.R.styleable.ImageTextView_itv_g_descColor,
                        ColorUtils.getColor(context, R.color.white))
                tvDesc.setTextColor(color)
            }
            if (a.hasValue(com.albetix.clean.R.styleable.ImageTextView_itv_i_descText)) {
                val text = a.getText(com.albetix.clean.R.styleable.ImageTextView_itv_i_descText)
                tvDesc.text = text
            }
            // hideDesc can only hide the description. A false value leaves its inflated visibility
            // unchanged.
            if (a.hasValue(com.albetix.clean.R.styleable.ImageTextView_itv_a_hideDesc)) {
                if (a.getBoolean(com.albetix.clean.R.styleable.ImageTextView_itv_a_hideDesc, false)) {
                    tvDesc.visibility = GONE
                }
            }
            if (a.hasValue(com.albetix.clean.R.styleable.ImageTextView_itv_d_icon)) {
                val resId = a.getResourceId(com.albetix.clean.R.styleable.ImageTextView_itv_d_icon, R.mipmap.a3)
                imageView.setImageResource(resId)
            }
            if (a.hasValue(com.albetix.clean.R.styleable.ImageTextView_itv_f_showList)) {
                // A list replaces the description: the text is hidden and the RecyclerView is
                // shown with a horizontal linear layout manager, so items given through setAdapter
                // sit in one row.
                if (a.getBoolean(com.albetix.clean.R.styleable.ImageTextView_itv_f_showList, false)) {
                    tvDesc.visibility = GONE
                    recyclerView.visibility = VISIBLE
                    val manager = LinearLayoutManager(context)
                    manager.orientation = LinearLayoutManager.HORIZONTAL
                    recyclerView.layoutManager = manager;
                }
            }
            if (a.hasValue(com.albetix.clean.R.styleable.ImageTextView_itv_e_showArrow)) {
                // The arrow is hidden only when showArrow is present and false. Leaving the
                // attribute out keeps whatever the layout shows.
                if (!a.getBoolean(com.albetix.clean.R.styleable.ImageTextView_itv_e_showArrow, false)) {
                    arrow.visibility = GONE
                }
            }
        } finally {
            a.recycle()
        }
    }

    /**
     * Pressed state is set on DOWN and cleared on UP or CANCEL so state-based drawables react. The
     * event still goes to the base handler, which performs the click and supplies the return
     * value.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.apply {
            when (action) {
                MotionEvent.ACTION_DOWN -> isPressed = true
                MotionEvent.ACTION_UP -> isPressed = false
                MotionEvent.ACTION_CANCEL -> isPressed = false
            }
        }
        return super.onTouchEvent(event)
    }

    fun setTitle(title: CharSequence) {
        tvTitle.text = title
    }

    fun setDesc(desc: CharSequence) {
        tvDesc.text = desc
    }

    /**
     * color is a color resource id resolved through ColorUtils, not an ARGB value like the XML
     * attribute.
     */
    fun setTitleColor(color: Int) {
        tvTitle.setTextColor(ColorUtils.getColor(context, color))
    }

    fun setDescColor(color: Int) {
        tvDesc.setTextColor(ColorUtils.getColor(context, color))
    }

    fun setImageResource(res: Int) {
        imageView.setImageResource(res)
    }

    /**
     * The list is laid out horizontally only when the showList attribute installed its layout
     * manager during inflation.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        recyclerView.adapter = adapter
    }

    /**
     * res replaces the arrow's drawable but does not change its visibility, so an arrow hidden by
     * showArrow stays hidden.
     */
    fun setArrow(res: Int) {
        arrow.setImageResource(res)
    }
}
