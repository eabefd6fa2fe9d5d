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

/**
 * Row with an icon, title, description, an optional horizontal list and a trailing arrow. Only the
 * two-argument constructor inflates the layout and binds the child views, so the setters need that
 * path.
 */
class ImageTextView : LinearLayout {

    private lateinit var view: View

    private lateinit var imageView: ImageView

    private lateinit var tvTitle: TextView

    private lateinit var tvDesc: TextView

    private lateinit var recyclerView: RecyclerView

    private lateinit var arrow: ImageView

    constructor(context: Context) : super(context)

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        // The layout is inflated without attaching, then added, so its root takes layout params
        // generated against this LinearLayout.
        view = LayoutInflater.from(context).inflate(R.layout.bn, this, false)
        addView(view)
        // Clickable so that touches reach onTouchEvent and click listeners fire.
        isClickable = true
        isFocusable = true

        imageView = view.findViewById(R.id.dv) as ImageView
        tvTitle = view.findViewById(R.id.og) as TextView
        tvDesc = view.findViewById(R.id.mu) as TextView
        recyclerView = view.findViewById(R.id.jc) as RecyclerView
        arrow = view.findViewById(R.id.ae) as ImageView

        set?.apply {
            applyAttributes(set)
        }
    }

    // Indices below are positions within the ImageTextView styleable array
    private fun applyAttributes(set: AttributeSet) {
        val a = context.obtainStyledAttributes(set, com.albetix.clean.R.styleable.ImageTextView, 0, 0)
        try {
            // Every attribute is read only behind hasValue, so the fallback value passed to each
            // getter is never used. The cast requires the icon's parent in the layout to be a
            // RelativeLayout.
            if (a.hasValue(2)) {
                val width = a.getDimension(2,
                        DeviceInfo.dpToPx(context, 40.0f).toFloat())
                val params = imageView.layoutParams as RelativeLayout.LayoutParams
                params.width = width.toInt()
                imageView.layoutParams = params
            }
            if (a.hasValue(1)) {
                val height = a.getDimension(1,
                        DeviceInfo.dpToPx(context, 40.0f).toFloat())
                val params = imageView.layoutParams as RelativeLayout.LayoutParams
                params.height = height.toInt()
                imageView.layoutParams = params
            }
            if (a.hasValue(10)) {
                val size = a.getDimensionPixelSize(10, 12)
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
            }
            if (a.hasValue(9)) {
                val color = a.getColor(9,
                        ColorUtils.getColor(context, R.color.white))
                tvTitle.setTextColor(color)
            }
            if (a.hasValue(11)) {
                val text = a.getText(11)
                tvTitle.text = text
            }
            if (a.hasValue(7)) {
                val size = a.getDimensionPixelSize(7, 12)
                tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
            }
            if (a.hasValue(6)) {
                val color = a.getColor(6,
                        ColorUtils.getColor(context, R.color.white))
                tvDesc.setTextColor(color)
            }
            if (a.hasValue(8)) {
                val text = a.getText(8)
                tvDesc.text = text
            }
            // A false value leaves the description as it is; only true hides it.
            if (a.hasValue(0)) {
                if (a.getBoolean(0, false)) {
                    tvDesc.visibility = GONE
                }
            }
            if (a.hasValue(3)) {
                val resId = a.getResourceId(3, R.mipmap.a3)
                imageView.setImageResource(resId)
            }
            // When true, the horizontal list takes the description's place. Items appear only
            // after setAdapter is called.
            if (a.hasValue(5)) {
                if (a.getBoolean(5, false)) {
                    tvDesc.visibility = GONE
                    recyclerView.visibility = VISIBLE
                    val manager = LinearLayoutManager(context)
                    manager.orientation = LinearLayoutManager.HORIZONTAL
                    recyclerView.layoutManager = manager;
                }
            }
            // The arrow is hidden only when this attribute is present and false; if it is absent,
            // the arrow stays visible.
            if (a.hasValue(4)) {
                if (!a.getBoolean(4, false)) {
                    arrow.visibility = GONE
                }
            }
        } finally {
            // Runs in finally so the typed array is returned even if a cast above throws.
            a.recycle()
        }
    }

    /**
     * Pressed state is set by hand from the raw action, and super still handles clicks.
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
     * The argument is a color resource id resolved through ColorUtils, not an ARGB value.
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

    fun setAdapter(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        recyclerView.adapter = adapter
    }

    fun setArrow(res: Int) {
        arrow.setImageResource(res)
    }
}
