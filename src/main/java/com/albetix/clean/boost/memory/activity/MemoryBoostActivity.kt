/*
 * Runs a memory boost screen in three phases: a scan that fills a list of running apps, a boost of
 * the apps the user selects, and a result animation. The presenter drives each phase through the
 * MemoryBoostView callbacks, and the activity reports back when animations end. The boosting flag
 * decides which presenter call the end of a usage animation makes: startBoost the first time,
 * reportBoostResults after that. The boost button stays disabled until showItems has built the
 * adapter. The rocket's shake animation runs until onBoostFinished replaces it, and the
 * presenter's showResult is called only after that last animation ends.
 */
package com.albetix.clean.boost.memory.activity

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.matrix.framework.ui.activity.DarkmagicMVPAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.boost.memory.BoostShortcuts
import com.albetix.clean.boost.memory.adapter.BoostItemAdapter
import com.albetix.clean.boost.memory.contract.ItemSelectionListener
import com.albetix.clean.boost.memory.contract.MemoryBoostListener
import com.albetix.clean.boost.memory.contract.MemoryBoostView
import com.albetix.clean.boost.memory.presenter.MemoryBoostPresenter
import com.albetix.clean.boost.memory.view.CircleView
import com.albetix.clean.clean.engine.model.ScanItem
import com.albetix.clean.home.menu.settings.ignore.IgnoreActivity
import com.albetix.clean.notify.NotificationHelper
import org.jetbrains.anko.toast

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Receives its own clicks, presenter callbacks and adapter selection events; the presenter is
 * built once in createPresenter and reached through withPresenter or getPresenter.
 */
class MemoryBoostActivity : DarkmagicMVPAppCompatActivity<MemoryBoostPresenter>(), View.OnClickListener,
        MemoryBoostListener, MemoryBoostView, ItemSelectionListener {

    /**
     * The view fields below are bound in initViews, so touching any of them before onCreate has
     * run throws an uninitialized-property error.
     */
    private lateinit var layoutBase: LinearLayout
    private lateinit var layoutMemoryInfo: RelativeLayout
    private lateinit var layoutMemoryUnit: LinearLayout
    private lateinit var layoutScanningContent: RelativeLayout
    private lateinit var layoutBoostContent: LinearLayout
    private lateinit var tvLoading: TextView
    private lateinit var tvMemoryUsage: TextView
    private lateinit var tvMemoryUnit: TextView
    private lateinit var tvMemorySize: TextView
    private lateinit var tvRunningCount: TextView
    private lateinit var tvBoostSize: TextView
    private lateinit var rvList: RecyclerView
    private lateinit var btnBoost: Button
    private lateinit var viewCircle: CircleView
    private lateinit var imgRocket: ImageView
    private lateinit var imgNav: ImageView
    private lateinit var imgPopupLoc: ImageView
    private lateinit var imgStar1: ImageView
    private lateinit var imgStar2: ImageView
    private lateinit var layoutBack: LinearLayout

    /**
     * Nullable because onClick rebuilds the popup on demand if it is missing.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Starts true so that the first usage animation to finish triggers the app scan; after that,
     * finishing animations call reportBoostResults instead.
     */
    private var boosting = AtomicBoolean(true)

    /**
     * Holds the current scan list; it is replaced each time showItems runs.
     */
    private lateinit var itemAdapter: BoostItemAdapter

    override fun createPresenter(): MemoryBoostPresenter {
        return MemoryBoostPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ad)

        initViews()
        initPopup()

        // Opening the screen cancels the notification posted under the second request code on the
        // second channel.
        NotificationHelper.cancelNotification(CleanBooster.context, CleanConfig.getRequestCodeSecond(), NotificationHelper.getSecondChannelId())

        // Only two entry actions are tracked, each as its own event; an intent with any other
        // action, or none, logs nothing.
        if (intent.action == CleanConfig.getNotificationAction()) {
            EventTracker.track(EventNames.memoryBoostEvent)
        } else if (intent.action == CleanConfig.getStatusNotificationAction()) {
            EventTracker.track(EventNames.boostStatusEvent)
        }
    }

    private fun initViews() {
        layoutBase = findViewById<View>(R.id.gi) as LinearLayout
        layoutMemoryInfo = findViewById<View>(R.id.h_) as RelativeLayout
        layoutMemoryUnit = findViewById<View>(R.id.ha) as LinearLayout
        layoutScanningContent = findViewById<View>(R.id.hm) as RelativeLayout
        layoutBoostContent = findViewById<View>(R.id.gk) as LinearLayout
        tvLoading = findViewById<View>(R.id.nb) as TextView
        tvMemoryUsage = findViewById<View>(R.id.ng) as TextView
        tvMemorySize = findViewById<View>(R.id.nd) as TextView
        tvMemoryUnit = findViewById<View>(R.id.nf) as TextView
        tvRunningCount = findViewById<View>(R.id.o0) as TextView
        tvBoostSize = findViewById<View>(R.id.mm) as TextView
        rvList = findViewById<View>(R.id.jq) as RecyclerView
        btnBoost = findViewById<View>(R.id.ay) as Button
        viewCircle = findViewById<View>(R.id.or) as CircleView
        imgRocket = findViewById<View>(R.id.f1) as ImageView
        imgNav = findViewById<View>(R.id.et) as ImageView
        imgPopupLoc = findViewById<View>(R.id.ex) as ImageView
        imgStar1 = findViewById<View>(R.id.f9) as ImageView
        imgStar2 = findViewById<View>(R.id.f_) as ImageView
        layoutBack = findViewById<View>(R.id.gg) as LinearLayout

        // Starts in the scanning state: loading text shown, list, unit and result views hidden,
        // stars and popup anchor invisible but still taking up layout space.
        layoutScanningContent.visibility = View.VISIBLE
        tvLoading.visibility = View.VISIBLE
        rvList.visibility = View.GONE
        layoutMemoryUnit.visibility = View.GONE
        layoutBoostContent.visibility = View.GONE
        imgStar1.visibility = View.INVISIBLE
        imgStar2.visibility = View.INVISIBLE
        imgPopupLoc.visibility = View.INVISIBLE

        // The button shows the scanning label and cannot be pressed until showItems enables it.
        btnBoost.text = getString(R.string.boost_btn_scanning)
        btnBoost.isClickable = false;
        btnBoost.isEnabled = false;

        btnBoost.setOnClickListener(this)
        imgNav.setOnClickListener(this)
        layoutBack.setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    override fun updateMemoryStats(duration: Long, fromPercent: Int, toPercent: Int, fromSize: Long, toSize: Long, totalSize: Long) {
        // The percent can run either way; a boost usually passes a higher fromPercent so the
        // number counts down.
        val animator = ValueAnimator.ofInt(fromPercent, toPercent)
        animator.duration = duration
        animator.interpolator = AccelerateDecelerateInterpolator()
        // Only the first frame that reaches toPercent ends this animation.
        var ended = false
        animator.addUpdateListener { valueAnimator ->
            val t = valueAnimator.animatedValue as Int

            tvMemoryUsage.text = "${t}%"
            // Maps the shown percent linearly onto the byte range. For example, with 80 to 60
            // percent and 800 MB to 600 MB, t = 70 gives (70 - 80) / (60 - 80) = 0.5, so the size
            // is 700 MB. Equal percents have no range to map, so the size is toSize.
            val size = if (toPercent == fromPercent) toSize.toFloat()
                    else (t.toFloat() - fromPercent) / (toPercent - fromPercent) * (toSize - fromSize) + fromSize
            // A frame at zero percent leaves the size text as it was.
            if (t != 0) {
                tvMemorySize.text = "${DataFormatter.formatSize(size.toLong())}/${DataFormatter.formatSize(totalSize)}"
            }

            // This runs on the first frame whose value has reached toPercent. While boosting is
            // true it clears the flag and starts the scan.
            if (t == toPercent && !ended) {
                ended = true
                if (isBoosting()) {
                    boosting.set(false)
                    withPresenter { it.startBoost() }
                } else {
                    withPresenter { it.reportBoostResults() }
                }
            }
        }
        animator.start()
    }

    /**
     * Read by the presenter as well as by updateMemoryStats, so both see the same phase.
     */
    override fun isBoosting(): Boolean {
        return boosting.get()
    }

    @SuppressLint("StringFormatMatches")
    override fun setRunningCount(count: Int) {
        // The count is turned into a string before formatting.
        tvRunningCount.setText(getString(R.string.running_app_count, "" + count))
    }

    override fun setTotalSize(totalSize: Long) {
        // With a total of 0 the label gets an empty suffix; otherwise a space and the formatted
        // size are appended.
        if (totalSize != 0L) {
            btnBoost.setText(getString(R.string.boost_btn_boost, " " + DataFormatter.formatSize(totalSize)))
        } else {
            btnBoost.setText(getString(R.string.boost_btn_boost, ""))
        }
    }

    // Flips the memory info away, swaps in the new size and flips it back.
    override fun setUsedSize(size: Long) {
        // The first half rotates the panel 90 degrees so it is edge-on and shrinks each scale by
        // 0.6, for example from 1.0 to 0.4.
        val animator1 = layoutMemoryInfo.animate()
        val animator = animator1.rotationYBy(90f)
                .scaleXBy(-0.6f)
                .scaleYBy(-0.6f)
        animator.duration = 500
        // Stays set only until the first end; without it the second half, which ends on the same
        // view animator and listener, would flip the panel again and never stop.
        var firstEnd = true;
        animator1.setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                if (firstEnd) {
                    firstEnd = false
                    showMemorySize(size)

                    // Jumping from 90 to 270 degrees keeps the panel edge-on, so the next +90
                    // lands at 360, which looks the same as the starting angle with the new text
                    // facing forward.
                    layoutMemoryInfo.rotationY = 270f

                    // Calling the same ViewPropertyAnimator again starts the second half, growing
                    // the scale back by 0.6 to where it began.
                    val animator = animator1.rotationYBy(90f)
                            .scaleXBy(0.6f)
                            .scaleYBy(0.6f)
                    animator.setDuration(500L)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    private fun showMemorySize(size: Long) {
        // Picks the largest unit that keeps the value at or above 1, for example 1,572,864 bytes
        // is under 1073741824 and at least 1048576, so it shows as 1.5 MB.
        val format = DecimalFormat("#.0")
        val unit: String
        val strSize: String
        // Zero is handled apart because the pattern would print it as ".0".
        if (size == 0L) {
            unit = "B"
            strSize = "0"
        } else if (size < 1024) {
            unit = "B"
            strSize = format.format(size.toDouble())
        } else if (size < 1048576) {
            unit = "KB"
            strSize = format.format(size.toDouble() / 1024)
        } else if (size < 1073741824) {
            unit = "MB"
            strSize = format.format(size.toDouble() / 1048576)
        } else {
            unit = "GB"
            strSize = format.format(size.toDouble() / 1073741824)
        }

        // The unit view is hidden in the scanning state and is shown only once a size is written.
        layoutMemoryUnit.visibility = View.VISIBLE
        tvMemoryUsage.text = strSize
        tvMemoryUnit.text = unit
    }

    @SuppressLint("StringFormatMatches")
    override fun showItems(items: ArrayList<ScanItem>) {
        // Swaps the loading text for the list of scanned items.
        tvLoading.visibility = View.GONE
        rvList.visibility = View.VISIBLE
        tvRunningCount.setText(getString(R.string.running_app_count, "" + items.size))

        // itemAdapter is first assigned here. The boost button stays disabled until this point, so
        // its click handler always finds the adapter set.
        itemAdapter = BoostItemAdapter(this, items, this)
        // A fresh layout manager and adapter are set on every call, so a second scan result fully
        // replaces the first.
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = itemAdapter

        btnBoost.isClickable = true
        btnBoost.isEnabled = true
    }

    override fun setFreedSize(size: Long) {
        // Switches to the result layout and hides the menu button, so the popup cannot be opened
        // from here on.
        layoutBoostContent.visibility = View.VISIBLE
        layoutScanningContent.visibility = View.GONE
        imgNav.visibility = View.GONE

        // Fades the background from orange back to gray and tints the circle with it.
        setScanning(false)
        viewCircle.startWaveAnimation(this)
        startShakeAnimation()
        startCountAnimation(size)
        // The second star starts half a second after the first, so the two fall out of step.
        startStarAnimation(imgStar1, 0L)
        startStarAnimation(imgStar2, 500L)
    }

    private fun startStarAnimation(star: ImageView, startOffset: Long) {
        // Moves the star vertically from one of its own heights above its place to one below, with
        // no sideways motion.
        val animation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 1f
        )
        animation.isFillEnabled = true
        animation.fillAfter = true
        animation.interpolator = LinearInterpolator()
        animation.startOffset = startOffset
        animation.duration = 1000L
        // Loops until onBoostFinished clears it.
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.RESTART
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // The stars start invisible, so each appears only when its delayed animation
                // actually begins.
                star.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
            }
        })
        star.startAnimation(animation)
    }

    private fun startCountAnimation(size: Long) {
        // Counts the freed size down to zero at a steady rate over four seconds; for 200 MB the
        // text shows 100 MB after two seconds.
        val animator = ValueAnimator.ofFloat(size.toFloat(), 0f)
        animator.duration = 4000L
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            tvBoostSize.text = DataFormatter.formatSize(value.toLong())
        }
        animator.start()
    }

    override fun onBoostFinished() {
        // Stops the endless shake first so the launch starts from the rocket's resting spot.
        imgRocket.clearAnimation()
        // Lifts the rocket by half the parent's height in 200 ms, and fillAfter keeps it there
        // afterwards.
        val animation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, -0.5f
        )
        animation.duration = 200L
        animation.isFillEnabled = true
        animation.fillAfter = true
        animation.interpolator = LinearInterpolator()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            // Stars are stopped and hidden, and only then is the presenter asked to show the
            // result, so the result always follows the finished launch.
            override fun onAnimationEnd(animation: Animation) {
                imgStar1.clearAnimation()
                imgStar1.visibility = View.GONE
                imgStar2.clearAnimation()
                imgStar2.visibility = View.GONE

                withPresenter { it.showResult() }
            }

            override fun onAnimationStart(animation: Animation) {
            }

        })
        imgRocket.startAnimation(animation)
    }

    private fun startShakeAnimation() {
        // Shakes the rocket sideways by a tenth of its own width each way, reversing every 100 ms,
        // until another animation replaces it.
        val animation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0.1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
        )
        animation.duration = 100L
        animation.interpolator = LinearInterpolator()
        animation.repeatMode = Animation.REVERSE
        animation.repeatCount = Animation.INFINITE
        imgRocket.startAnimation(animation)
    }

    override fun setScanning(scanning: Boolean) {
        // Scanning fades gray to orange; any other call fades orange to gray.
        val animator = if (scanning) ValueAnimator.ofInt(CleanConfig.getColor(this@MemoryBoostActivity, R.color
                .app_bg_gray), CleanConfig.getColor(this@MemoryBoostActivity, R.color.boost_base_bg_orange))
        else ValueAnimator.ofInt(CleanConfig.getColor(this@MemoryBoostActivity, R.color.boost_base_bg_orange), CleanConfig.getColor(this@MemoryBoostActivity, R.color.app_bg_gray))
        animator.addUpdateListener { animation ->
            val color = animation.animatedValue as Int
            layoutBase.setBackgroundColor(color);
            // The circle is only tinted on the way out of scanning, so it ends on the same gray as
            // the background.
            if (!scanning) {
                viewCircle.setBgColor(color);
            }
        }
        animator.duration = 2500L
        // ArgbEvaluator blends each color channel on its own; plain integer steps between two
        // packed colors would give unrelated colors along the way.
        animator.setEvaluator(ArgbEvaluator())
        animator.interpolator = LinearInterpolator()
        animator.start()
    }

    override fun onItemRemoved(item: ScanItem) {
        // Removal from the list is passed on so the presenter kills that app.
        withPresenter { it.killItem(item) }
    }

    override fun onItemsSelected(items: ArrayList<ScanItem>) {
        // Treats the passed list as the current selection and refreshes the button label, the big
        // size readout and the running count from it.
        val size = getPresenter().sumSelectedSize(items)
        setTotalSize(size)
        showMemorySize(size)
        setRunningCount(items.size)
    }

    private fun initPopup() {
        // Inflates the menu content without a parent; its size is set by the window's wrap-content
        // values below.
        val view = LayoutInflater.from(activity).inflate(R.layout.d9, null)
        val tvIgnore = view.findViewById<View>(R.id.n5) as TextView
        tvIgnore.setOnClickListener(this)
        val tvShortcut = view.findViewById<View>(R.id.o3) as TextView
        tvShortcut.setOnClickListener(this)

        popupWindow = PopupWindow(this)
        popupWindow?.contentView = view
        popupWindow?.width = LinearLayout.LayoutParams.WRAP_CONTENT
        popupWindow?.height = LinearLayout.LayoutParams.WRAP_CONTENT
        popupWindow?.isFocusable = true
        // The transparent background leaves only the inflated menu visible.
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onClick(view: View?) {
        // One handler serves the screen's buttons and both popup entries, picked by view id.
        when (view?.id) {
            R.id.gg -> {
                finish()
            }
            R.id.ay -> {
                // The presenter gets the whole list, not just the selected entries.
                val items = itemAdapter.list
                val hasSelected = items.any { it.isSelected() }
                if (!hasSelected) {
                    // With nothing checked the boost is refused and a hint is shown instead.
                    toast(getString(R.string.no_one_checked_tips))
                } else {
                    withPresenter { it.boostItems(items) }
                }
            }
            R.id.et -> {
                // Rebuilds the popup if it has been cleared, so the menu button never shows a
                // missing window.
                if (popupWindow == null) {
                    initPopup()
                }
                // Drops the menu below the invisible anchor view, which fixes where it appears.
                popupWindow?.showAsDropDown(imgPopupLoc)
            }
            R.id.n5 -> {
                EventTracker.track(EventNames.ignoreClickEvent)
                startActivity(Intent(this, IgnoreActivity::class.java))
                // The popup is dismissed after the ignore screen has been started.
                popupWindow?.dismiss()
            }
            R.id.o3 -> {
                // The shortcut hint gets its label from the application context, not from this
                // activity.
                BoostShortcuts.showShortcutTips(CleanBooster.context.getString(R.string.boost_shortcut_name))
                popupWindow?.dismiss()
            }
        }
    }
}
