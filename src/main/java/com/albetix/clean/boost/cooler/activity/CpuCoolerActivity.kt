/*
 * Runs a CPU cooler screen in three panels: a scanning sweep, a result list with the measured
 * temperature, and a ring that counts up the temperature drop. The activity is the CoolerView for
 * its CoolerPresenter, and control moves back and forth between them. onResume starts the sweep,
 * and the sweep's end calls coolDown. The cool-down button calls startCooling, and the end of the
 * ring animation passes the drop to showResult. firstSweepRunning is the state they share, read
 * through isFirstSweepRunning.
 */
package com.albetix.clean.boost.cooler.activity

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.graphics.Color
import com.matrix.framework.util.DisplayUtils
import com.matrix.framework.ui.activity.DarkmagicMVPAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.powerboost.adapter.BoostAdapter
import com.albetix.clean.boost.cooler.contract.CoolerView
import com.albetix.clean.boost.cooler.presenter.CoolerPresenter
import com.albetix.clean.clean.engine.model.ScanItem
import com.albetix.clean.home.main.view.CircleProgressBar
import com.albetix.clean.notify.NotificationHelper
import java.util.concurrent.atomic.AtomicBoolean

class CpuCoolerActivity: DarkmagicMVPAppCompatActivity<CoolerPresenter>(), View.OnClickListener, CoolerView {

    private lateinit var scanningIcon: ImageView
    private lateinit var navIcon: ImageView
    private lateinit var layoutResult: RelativeLayout
    private lateinit var layoutScanning: RelativeLayout
    private lateinit var layoutDrop: RelativeLayout
    private lateinit var layoutBase: LinearLayout
    private lateinit var layoutBar: LinearLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvTempStatus: TextView
    private lateinit var tvTemp: TextView
    private lateinit var tvUnit: TextView
    private lateinit var tvOverheatingCount: TextView
    private lateinit var btnCoolDown: Button
    private lateinit var rvList: RecyclerView
    private lateinit var pbCircle: CircleProgressBar
    private lateinit var tvDroppedTemp: TextView
    /**
     * Starts true and is only ever set to false, at the end of a sweep, so it never becomes true
     * again while this activity lives.
     */
    val firstSweepRunning = AtomicBoolean(true)

    /**
     * Delegates to newPresenter, which builds the presenter around this activity as its view.
     */
    override fun createPresenter(): CoolerPresenter {
        return newPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a6)
        bindViews()
        // Runs on every creation, before the launch source is checked, so the notification is
        // dismissed however the screen was opened.
        NotificationHelper.cancelNotification(CleanBooster.context, CleanConfig.requestCodeThird, NotificationHelper.getSecondChannelId())
        // The intent action tells which notification opened the screen; any other action,
        // including none, tracks no event.
        if (intent.action == CleanConfig.notificationAction){
            EventTracker.track(EventNames.notificationOpenEvent)
        }else if (intent.action == CleanConfig.statusNotificationAction) {
            EventTracker.track(EventNames.statusNotificationOpenEvent)
        }
    }

    protected fun newPresenter(): CoolerPresenter {
        return CoolerPresenter(this)
    }

    /**
     * Every lookup is forced non-null with !!, so a layout lacking any of these ids makes onCreate
     * throw. The visibility calls set the starting state: the scanning panel and bar are shown,
     * and the result and drop panels are hidden. The scanning icon is also hidden until its sweep
     * starts.
     */
    private fun bindViews() {
        scanningIcon = findViewById<ImageView>(R.id.f4)!!
        navIcon = findViewById<ImageView>(R.id.e2)!!
        layoutResult = findViewById<RelativeLayout>(R.id.hi)!!
        layoutScanning = findViewById<RelativeLayout>(R.id.hl)!!
        layoutBase = findViewById<LinearLayout>(R.id.gi)!!
        layoutBar = findViewById<LinearLayout>(R.id.gh)!!
        layoutDrop = findViewById<RelativeLayout>(R.id.gt)!!
        tvTitle = findViewById<TextView>(R.id.og)!!
        tvTempStatus = findViewById<TextView>(R.id.oc)!!
        tvTemp = findViewById<TextView>(R.id.ob)!!
        tvUnit = findViewById<TextView>(R.id.oj)!!
        tvOverheatingCount = findViewById<TextView>(R.id.np)!!
        btnCoolDown = findViewById<Button>(R.id.b2)!!
        rvList = findViewById<RecyclerView>(R.id.jq)!!
        pbCircle = findViewById<CircleProgressBar>(R.id.iw)!!
        tvDroppedTemp = findViewById<TextView>(R.id.mw)!!
        layoutResult.setVisibility(View.GONE)
        layoutScanning.setVisibility(View.VISIBLE)
        layoutBar.setVisibility(View.VISIBLE)
        scanningIcon.setVisibility(View.GONE)
        layoutDrop.setVisibility(View.GONE)
        layoutBase.setBackgroundColor(CleanConfig.getColor(this@CpuCoolerActivity, R.color.cooler_base_bg))
        tvTitle.setTextColor(CleanConfig.getColor(this@CpuCoolerActivity, R.color.cooler_title_color_1))
        navIcon.setImageResource(R.mipmap.d)
        // The button and the whole bar share one listener, and onClick tells them apart by view
        // id.
        btnCoolDown.setOnClickListener(this)
        layoutBar.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on each return to the foreground, so every resume starts a new sweep, and the end
        // of that sweep calls coolDown again.
        startScanSweep(3)
    }

    override fun isFirstSweepRunning(): Boolean {
        return firstSweepRunning.get()
    }

    override fun startScanSweep(repeatCount : Int) {
        // The icon moves only vertically, measured against the parent. It travels from half the
        // parent's height above its own position to a full parent height below it, then reverses.
        val animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 1f)
        animation.setFillEnabled(true) //启动Fill保持
        animation.setDuration(800)
        animation.setStartOffset(500)
        animation.setFillAfter(true)
        animation.setRepeatMode(Animation.REVERSE)//重复方式,Animation.REVERSE : 反转重复
        // The repeat count is on top of the first pass, so repeatCount = 3 gives four passes.
        animation.setRepeatCount(repeatCount)
        animation.setInterpolator( LinearInterpolator() )  //变化率，按照某个曲线变化，LinearInterpolator表示线性变化
        // Counts finished passes. Each repeat and the final end add one and turn the icon another
        // half turn. With repeatCount 3 there are three repeats and one end, so turns reaches 4
        // and rotation 720.
        var turns = 0
        animation.setAnimationListener(object : Animation.AnimationListener {
            // 重复回调
            override fun onAnimationRepeat(animation: Animation?) {
                turns++
                scanningIcon.rotation = (180 * turns).toFloat()
            }

            override fun onAnimationEnd(animation: Animation?) {
                turns++
                scanningIcon.rotation = (180 * turns).toFloat()
                // isFirstSweepRunning() stays true until the first sweep ends; later sweeps leave it
                // false. It is cleared before coolDown so the presenter sees the sweep as done.
                firstSweepRunning.set(false)
                withPresenter { it.coolDown() }
            }

            override fun onAnimationStart(animation: Animation?) {
                // Shows the icon that bindViews hid. Because of the 500 ms start offset, it
                // appears only after that delay.
                scanningIcon.visibility = (View.VISIBLE)
            }

        })
        scanningIcon.startAnimation(animation)
    }

    @SuppressLint("StringFormatMatches")
    override fun showItems(items: ArrayList<ScanItem>, temp: Int, unit: String, isBelowTarget: Boolean) {
        // Stops the sweep and swaps the scanning panel for the result panel. It also changes the
        // background, the title colour and the nav icon to the result look.
        scanningIcon.clearAnimation()
        layoutScanning.setVisibility(View.GONE)
        layoutBase.setBackgroundColor(CleanConfig.getColor(this@CpuCoolerActivity, R.color.app_bg_gray))
        tvTitle.setTextColor(CleanConfig.getColor(this@CpuCoolerActivity, R.color.cooler_title_color_2))
        navIcon.setImageResource(R.mipmap.e)
        layoutResult.setVisibility(View.VISIBLE)
        tvTemp.setText(temp.toString() + "")
        tvUnit.setText(unit)
        // isBelowTarget picks only the status text; the number and unit are shown as given either
        // way.
        if (isBelowTarget) {
            tvTempStatus.setText(getString(R.string.temp_status_ok))
        } else {
            tvTempStatus.setText(getString(R.string.temp_status_abnormal))
        }

        // The item count is passed as a string argument, and the result is parsed as HTML, so any
        // markup in the resource renders as styling.
        tvOverheatingCount.setText(Html.fromHtml(getString(R.string.overheating_tips,items.size.toString()+"")))

        // A new adapter and layout manager are set on every call, replacing any earlier list.
        val adapter = BoostAdapter(this, items)
        rvList.setAdapter(adapter)
        rvList.setLayoutManager(LinearLayoutManager(this))
    }

    @SuppressLint("SetTextI18n")
    override fun setTemperature(drop: Int, unit: String) {
        // Hides the result panel and the bar, then styles the ring before showing the drop panel.
        layoutResult.setVisibility(View.GONE)
        layoutBar.setVisibility(View.GONE)
        pbCircle.setBgColor(Color.parseColor("#505F6C"))
        pbCircle.setFillColor(Color.parseColor("#01000000"))
        pbCircle.setRingColor(CleanConfig.getColor(this, R.color.white))
        pbCircle.setTotalProgress(100f)
        pbCircle.setCurProgress(30f)
        pbCircle.setStrokeWidth(DisplayUtils.dp2px(this, 5f))
        layoutDrop.setVisibility(View.VISIBLE)

        // Each degree takes an equal share of the ring. For example, with a total of 100 and a
        // drop of 5, step is 20, so an animated value of 60 shows "3" plus the unit. A drop of 0
        // gives an infinite step, so the label stays at 0.
        val step = pbCircle.getTotalProgress() / drop
        // Animates from 0 to the ring's total over one second at a steady rate, updating the ring
        // and the label on each frame.
        val animation = ValueAnimator.ofFloat(0f, pbCircle.getTotalProgress())
        animation.duration = 1000
        animation.interpolator = LinearInterpolator()
        animation.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                pbCircle.updateProgress(value)
                tvDroppedTemp.setText((value / step).toInt().toString() + " " + unit)
                // Fires only when the value equals the total exactly, as on the animator's final
                // frame; earlier frames only move the ring and label.
                if (value == pbCircle.getTotalProgress()) {
                    withPresenter { it.showResult(drop) }
                }
            }
        })
        animation.start()
    }

    /**
     * The bar closes the screen and the cool-down button hands off to the presenter. Any other id,
     * or a null view, is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.gh -> finish()
            R.id.b2 -> withPresenter { it.startCooling() }
        }
    }

}
