/*
 * Runs a short memory-boost screen: a background thread scans processes while an icon spins and an
 * ad loads in parallel. The icon is placed near the intent's source bounds when the launcher
 * provides them. When the scan reports finished, the screen first waits until at least three
 * seconds have passed since the scan began. It then shrinks and fades the icon on the UI thread
 * and fills in the result texts. When that exit animation ends, the ad is rendered if one has
 * arrived, or a finish is scheduled five seconds later, and the result panel slides in.
 */
package com.albetix.clean.boost.memory.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.matrix.framework.util.DisplayUtils
import com.matrix.framework.log.LogUtils
import com.matrix.framework.ui.activity.DarkmagicAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.ad.AdListener
import com.albetix.clean.base.ad.AdLoader
import com.albetix.clean.base.ad.AdPlacement
import com.albetix.clean.base.ad.DarkmagicAdView
import com.albetix.clean.base.ad.nativead.BaseAdView
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.base.util.DeviceInfo
import com.albetix.clean.clean.engine.ProcessCleaner
import com.albetix.clean.clean.engine.listener.ScanListener
import com.albetix.clean.clean.engine.model.ScanCategory
import com.albetix.clean.clean.engine.model.ScanItem

/**
 * Acts as its own scan listener; only onScanFinished does any work, and the other callbacks are
 * left empty.
 */
class DesktopBoostActivity : DarkmagicAppCompatActivity(),
    ScanListener {

    private lateinit var imgIcon: ImageView
    private lateinit var imgCenter: ImageView
    private lateinit var imgCancel: ImageView
    private lateinit var layoutResult: View
    private lateinit var tvNum: TextView
    private lateinit var tvSize: TextView
    /**
     * Written by the scan thread just before scanning starts and read in onScanFinished to enforce
     * the three-second minimum.
     */
    private var startTime: Long = 0
    /**
     * Stays null until the loader reports success; it is read only when the exit animation ends,
     * so an ad that arrives after that point is never shown.
     */
    private var ad: BaseAdView? = null
    private var adLoader: AdLoader? = null
    /**
     * Kept so that onDestroy can cancel the set that holds the endlessly repeating rotation.
     */
    private var enterAnimator: AnimatorSet? = null

    /**
     * Used only for the delayed finish; handleMessage is empty because nothing here sends
     * messages.
     */
    private val handler = UiHandler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        // Zero transition resources turn off the opening animation; finish does the same for the
        // closing one.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        EventTracker.track(EventNames.boostPageOpened)
        setContentView(R.layout.a7)
        // The views must be bound before the scan starts, because the scan's finish callback
        // writes into tvNum and tvSize and positionIcon reads imgIcon.
        bindViews()
        startScan()
        positionIcon()
        loadAd()
    }

    private fun loadAd() {
        adLoader = AdLoader(CleanBooster.context)
        adLoader?.load(AdPlacement.DESKTOP_BOOSTER, object : AdListener {
            override fun onAdLoaded(ad: BaseAdView) {
                this@DesktopBoostActivity.ad = ad
            }

            override fun onAdClicked(ad: BaseAdView) = EventTracker.track(EventNames.adClicked)
            override fun onAdFailed(error: String) {
                LogUtils.error("adLog", error)
            }
        })
    }

    private fun positionIcon() {
        val sourceRect = intent.sourceBounds
        if (sourceRect != null) {
            // Example: top 400, source height 200, icon height 100, status bar 60 gives 400 + 25 -
            // 30 - 20 = 375.
            var endMarginTop = (sourceRect.top
                    + (sourceRect.height() - imgIcon.height) / 4
                    - DeviceInfo.getStatusBarHeight(this) / 2
                    - 20)
            // Example: left 100, source width 200, icon width 100 gives 100 + 25 - 20 = 105.
            var endMarginLeft = (sourceRect.left + (sourceRect.width() - imgIcon.width) / 4 - 20)
            var iconParams = imgIcon.layoutParams as RelativeLayout.LayoutParams
            iconParams.topMargin = endMarginTop
            iconParams.leftMargin = endMarginLeft
            imgIcon.layoutParams = iconParams
            var centerParams = imgCenter.layoutParams as RelativeLayout.LayoutParams
            // The center image takes a third of the icon's margins, so the values 375 and 105
            // become 125 and 35.
            centerParams.topMargin = endMarginTop / 3
            centerParams.leftMargin = endMarginLeft / 3
            imgCenter.layoutParams = centerParams
        }
        // Runs whether or not source bounds were given; without them the icon keeps the margins
        // from the layout.
        playEnterAnimation()
    }

    private fun bindViews() {
        imgIcon = findViewById<View>(R.id.el) as ImageView
        imgCenter = findViewById<View>(R.id.e7) as ImageView
        imgCancel = findViewById<View>(R.id.e6) as ImageView
        layoutResult = findViewById<View>(R.id.hi)
        tvNum = findViewById<View>(R.id.nm) as TextView
        tvSize = findViewById<View>(R.id.o4) as TextView
        imgCancel.setOnClickListener {
            finish()
        }
    }

    private fun startScan() {
        Thread {
            startTime = System.currentTimeMillis()
            // scanSynchronized holds this worker thread until the scan is done and reports to this
            // activity as its listener.
            ProcessCleaner(CleanBooster.context).scanSynchronized(this)
        }.start()
    }

    private fun playEnterAnimation() {
        val animatorIn1 = ObjectAnimator.ofFloat(imgIcon, "scaleX", 0f, 1f)
        val animatorIn2 = ObjectAnimator.ofFloat(imgIcon, "scaleY", 0f, 1f)
        val rotateAnim = ObjectAnimator.ofFloat(imgIcon, "rotation", 0f, 360f)
        // An INFINITE repeat count makes the rotation repeat indefinitely, while the two scale
        // animators run only once.
        rotateAnim.repeatCount = ObjectAnimator.INFINITE
        val animatorSet = AnimatorSet()
        enterAnimator = animatorSet
        // All three animators start together; the set's 300 ms duration applies to each, so the
        // icon grows in once and completes one turn every 300 ms.
        animatorSet.play(animatorIn1).with(animatorIn2).with(rotateAnim)
        animatorSet.duration = 300
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.start()
        // The views are made visible after the animation starts, so they first appear at scale 0
        // instead of flashing at full size.
        imgIcon.visibility = View.VISIBLE
        imgCenter.visibility = View.VISIBLE
    }

    private fun playExitAnimation() {
        val animatorOut1 = ObjectAnimator.ofFloat(imgIcon, "scaleX", 1f, 0f)
        val animatorOut2 = ObjectAnimator.ofFloat(imgIcon, "scaleY", 1f, 0f)
        val animatorOut3 = ObjectAnimator.ofFloat(imgIcon, "alpha", 1f, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.play(animatorOut1).with(animatorOut2).with(animatorOut3)
        animatorSet.duration = 300
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.start()
        // The listener is added after start() but still receives the end event, which is the only
        // step that moves the screen on.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                imgIcon.clearAnimation()
                imgIcon.visibility = View.GONE
                imgCenter.visibility = View.GONE
                // The ad and the result panel are shown only after the icon has fully shrunk and
                // both images are hidden.
                showAd()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
    }

    private fun showAd() {
        val admobLayout = findViewById<View>(R.id.a8) as DarkmagicAdView
        ad?.let {
            // Example: a 1080 px screen at density 3 gives 1080 - 96 = 984 px for the ad image.
            admobLayout.imageWidth = (DisplayUtils.getScreenSize(this).x -
                    DeviceInfo.dpToPx(CleanBooster.context, 32f))
            admobLayout.visibility = View.VISIBLE
            admobLayout.ad = it
            admobLayout.bindHeadline(R.id.a7)
            admobLayout.bindBody(R.id.a2)
            admobLayout.bindCallToAction(R.id.a0)
            admobLayout.bindImage(R.id.a5, R.id.a6)
            admobLayout.renderAd(R.id.a1)
            admobLayout.registerViews()
            // The ad-shown event is tracked only when an ad was actually rendered.
            EventTracker.track(EventNames.adShown)
        } ?: run {
            admobLayout.visibility = View.GONE
            // if no ad, delay to finish
            handler.postDelayed({
                finish()
            }, 5000)
        }
        // Runs in both branches, so the result panel appears whether or not an ad was shown.
        showResult()
    }

    private fun showResult() {
        val alphaAnimator = ObjectAnimator.ofFloat(layoutResult, "alpha", 0f, 1f)
        // Over 500 ms the panel fades in while it rises from 140 px below its resting position.
        val translateAnimator = ObjectAnimator.ofFloat(layoutResult, "translationY", 140f, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 500
        animatorSet.play(alphaAnimator).with(translateAnimator)
        layoutResult.visibility = View.VISIBLE
        animatorSet.start()
    }

    override fun finish() {
        super.finish()
        // This is called after super.finish so that the close transition is also suppressed.
        overridePendingTransition(0, 0)
    }
    override fun onDestroy() {
        // The loader and the endless rotation are released before the activity is torn down.
        adLoader?.destroy()
        enterAnimator?.cancel()
        super.onDestroy()
    }
    class UiHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
        }
    }

    override fun onCategoryStart(category: ScanCategory) {
    }

    override fun onSizeFound(category: ScanCategory, size: Long) {
    }

    override fun onPathScanned(path: String) {
    }

    @SuppressLint("StringFormatMatches")
    override fun onScanFinished(category: ScanCategory, list: ArrayList<ScanItem>, totalSize: Long) {
        // Example: a scan that took 1200 ms sleeps for another 1800 ms, so the result never
        // appears sooner than three seconds after the scan started.
        val elapsed = System.currentTimeMillis() - startTime
        if (elapsed < 3000) {
            Thread.sleep(3000 - elapsed)
        }
        // All view changes are posted to the UI thread, because this callback may run on the
        // scan's worker thread.
        runOnUiThread {
            playExitAnimation()
            if (list.size > 0) {
                tvNum.text = getString(R.string.desktop_booster_num, list.size)
                // The size shown is the sum of the item sizes, not the totalSize argument;
                // fromHtml lets markup in the format string take effect.
                tvSize.text = Html.fromHtml(getString(R.string.desktop_booster_size, DataFormatter.formatSize(list.sumOf { it.size })))
            } else {
                tvNum.text = getString(R.string.booster_no_need)
                // When nothing was found, the size line is hidden and only the no-need message
                // stays.
                tvSize.visibility = View.GONE
            }
        }
    }

    override fun onProgress(progress: Float) {
    }
}
