package com.albetix.clean.batterysaver.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.matrix.framework.util.DisplayUtils
import com.matrix.framework.ui.activity.DarkmagicMVPAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.config.MainConfig
import com.albetix.clean.clean.engine.model.ScanItem
import com.albetix.clean.home.result.ui.ResultActivity

class BatterySaverActivity : DarkmagicMVPAppCompatActivity<BatterySaverPresenter>(), View.OnClickListener, BatterySaverView, ScanItemAdapter.AdapterListener {
    private lateinit var layoutScan: RelativeLayout
    private lateinit var scanView: View
    private lateinit var tvCount: TextView
    private lateinit var hibernateTip: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var imgMenu: ImageView
    private var adapter: ScanItemAdapter? = null

    /**
     * Builds the presenter with this activity as its view.
     */
    override fun createPresenter(): BatterySaverPresenter {
        return newPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a4)
        initViews()
        // startScanLine reads scanView.height, which is 0 before layout, so the start is posted to
        // the view's queue with a delay.
        scanView.postDelayed({ startScanLine(true) }, 200)
        if (intent.action == CleanConfig.statusNotificationAction) {
            EventTracker.track(EventNames.batterySaverFromNotification)
        } else if (intent.action == CleanConfig.shortcutAction) {
            EventTracker.track(EventNames.batterySaverFromShortcut)
        }
    }

    protected fun newPresenter(): BatterySaverPresenter {
        return BatterySaverPresenter(this)
    }

    private fun initViews() {
        val closeBtn = findViewById<View>(R.id.gg)
        // scanTip and hibernateTip are found by the same id, so both refer to one view. Its scan
        // tip text here is replaced by the hibernate tip in showScanItems.
        val scanTip = findViewById<View>(R.id.oe) as TextView
        imgMenu = findViewById<View>(R.id.es) as ImageView
        val hibernateButton = findViewById<View>(R.id.b5) as Button
        layoutScan = findViewById<View>(R.id.jx) as RelativeLayout
        scanView = findViewById<View>(R.id.jy)
        closeBtn.setOnClickListener(this)
        imgMenu.setOnClickListener(this)
        scanTip.text = getString(R.string.battery_scan_tip)
        hibernateButton.setOnClickListener(this)
        tvCount = findViewById<View>(R.id.mq) as TextView
        hibernateTip = findViewById<View>(R.id.oe) as TextView
        recyclerView = findViewById<View>(R.id.jc) as RecyclerView
        val layoutManager = GridLayoutManager(this, 3)
        recyclerView.layoutManager = layoutManager
        // Stops the grid from taking part in nested scrolling with its parent.
        recyclerView.isNestedScrollingEnabled = false
    }

    private fun showMenu() {
        // Creates a new popup on each call. Because it is focusable and has a background, touches
        // outside it and back dismiss it.
        val popView = LayoutInflater.from(this).inflate(R.layout.d8, null, false)
        val window = PopupWindow(this)
        window.contentView = popView
        window.width = ViewGroup.LayoutParams.WRAP_CONTENT
        window.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.isFocusable = true
        window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // Anchored below the same view stored in imgMenu.
        window.showAsDropDown(findViewById<ImageView>(R.id.es))
        val itemCreateShortcut = popView.findViewById<View>(R.id.o3) as TextView
        itemCreateShortcut.text = getString(R.string.create_shortcut)
        itemCreateShortcut.setOnClickListener {
            window.dismiss()
            withPresenter { createShortcut() }
        }
    }

    /**
     * Example: a line height of 40 and a screen height of 1920 give a forward pass from -40 to
     * 1960 over 1200 ms, from just above to just below the screen; the backward pass reverses
     * those values. The listener starts the opposite pass at each end.
     */
    private fun startScanLine(forward: Boolean) {
        val height = scanView.height
        val screenHeight = DisplayUtils.getScreenSize(this).y
        val scanAnim = if (forward) {
            TranslateAnimation(0f, 0f, -height.toFloat(), (height + screenHeight).toFloat())
        } else {
            TranslateAnimation(0f, 0f, (height + screenHeight).toFloat(), -height.toFloat())
        }
        scanAnim.duration = 1200
        scanAnim.setAnimationListener(RotationAnimationListener(forward))
        scanView.startAnimation(scanAnim)
        scanView.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        // The ids match the three views whose listener initViews sets to this activity.
        when (v?.id) {
            R.id.gg -> {
                finish()
            }
            R.id.es -> {
                showMenu()
            }
            R.id.b5 -> {
                withPresenter { startBoost() }
                EventTracker.track(EventNames.hibernateButtonClick)
            }
        }
    }

    override fun showScanItems(list: ArrayList<ScanItem>) {
        // Clears the animation on the scan layout itself; the scan line runs on scanView.
        layoutScan.clearAnimation()
        // Starting from this activity needs no NEW_TASK flag. The scan layout is left visible on
        // this path, so onDestroy still tracks a scan quit.
        if (list.size == 0) {
            val intent = Intent(activity, ResultActivity::class.java)
            intent.putExtra(CleanConfig.typeKey, CleanConfig.hibernateType)
            intent.putExtra(CleanConfig.sizeKey, 0L)
            activity.startActivity(intent)
            finish()
        } else {
            imgMenu.visibility = View.VISIBLE
            layoutScan.visibility = View.GONE
            // Example: 5 items with 3 selected show "3".
            tvCount.text = list.filter { it.isSelected }.size.toString()
            // The tip string gets the total item count as its argument and is parsed as HTML.
            hibernateTip.text = Html.fromHtml(getString(R.string.hibernate_tip, list.size.toString()))
            adapter = ScanItemAdapter(this, list)
            recyclerView.adapter = adapter
            // The adapter reports back to this activity through AdapterListener.
            adapter!!.setListener(this)
            // Only the first non-empty result creates the shortcut; setting the flag makes later
            // results skip it.
            if (!MainConfig.Companion.instance.isBatteryShortcutCreated) {
                withPresenter { createShortcut() }
                MainConfig.Companion.instance.isBatteryShortcutCreated = true
            }
        }
    }

    override fun onDestroy() {
        // The scan layout stays visible until a non-empty list arrives, so closing during the scan
        // is tracked as a quit.
        if (layoutScan.visibility == View.VISIBLE) {
            EventTracker.track(EventNames.batteryScanQuit)
        }
        super.onDestroy()
    }

    override fun updateCount(count: Int) {
        tvCount.text = count.toString()
    }

    /**
     * After each pass, sets scanView's rotation as a view property, separate from the translation
     * animation, then starts the pass in the other direction, so the line keeps going back and
     * forth.
     */
    inner class RotationAnimationListener(private val forward: Boolean) : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            // Putting the pivot at the view's center makes the 180° turn flip the line in place.
            scanView.pivotX = (scanView.width / 2).toFloat()
            scanView.pivotY = (scanView.height / 2).toFloat()
            if (!forward) {
                scanView.rotation = 0f
            } else {
                // A forward pass ends at 180° and a backward pass returns to 0°.
                scanView.rotation = 180f
            }
            startScanLine(!forward)
        }

        override fun onAnimationStart(animation: Animation?) {
        }
    }
}
