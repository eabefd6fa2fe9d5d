/*
 * Shows notification entries in a list and plays a cleaning animation before it opens the result
 * screen. The presenter made in createPresenter fills the list through showNotifications and
 * refreshes it through updateNotifications. The clean button starts a looping move of the cleaner
 * image and a particle effect at the cleaner's center. After 3000 ms the particles stop and the
 * visible rows shrink toward the cleaner. When the last row animation ends, the particles and
 * cleaner fade out, and the end of that fade clears notifications, opens ResultActivity with the
 * adapter's total count and finishes.
 */
package com.albetix.clean.notificationclean.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.matrix.framework.log.LogUtils
import com.matrix.framework.ui.activity.DarkmagicMVPAppCompatActivity
import com.matrix.framework.util.DisplayUtils
import com.space.clean.R
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.home.result.ui.ResultActivity
import com.albetix.clean.notificationclean.NotificationCleanManager
import com.albetix.clean.notificationclean.NotificationService
import com.albetix.clean.notificationclean.db.NotificationInfo
import com.albetix.clean.notificationclean.db.NotificationSettingStore
import com.albetix.clean.notificationclean.ui.adapter.ItemTouchCallback
import com.albetix.clean.notificationclean.ui.adapter.NotifiCleanAdapter
import com.albetix.clean.notificationclean.view.ReverseParticlesView

class NotifiCleanActivity : DarkmagicMVPAppCompatActivity<NotifiCleanPresenter>(), NotifiCleanView, View.OnClickListener {

    /**
     * Nullable only until initViews runs in onCreate; the later methods dereference it with !!.
     */
    private var adapter: NotifiCleanAdapter? = null

    private lateinit var recyclerView:RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var layoutNoContent: View
    private lateinit var btnClean: Button
    private lateinit var particleView: ReverseParticlesView
    private lateinit var imgCleaner: ImageView

    /**
     * Set once the cleaner image has been laid out; cleanerCenterY is also the target height that
     * createItemAnimator moves every row toward.
     */
    private var cleanerCenterX = 0f
    private var cleanerCenterY = 0f

    /**
     * Read once when the activity is built. The write in onClick changes the store but not this
     * field, so the current screen keeps the value it started with.
     */
    private val showHeader = NotificationSettingStore.instance.showHeader

    override protected fun createPresenter(): NotifiCleanPresenter {
        return NotifiCleanPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ae)
        initViews()

        // A missing extra counts as false, so the event is tracked only when a caller set it to
        // true.
        val fromNotification = intent.getBooleanExtra(extraFromNotification,false)
        if (fromNotification){
            EventTracker.track(EventNames.notifiCleanFromNotification)
        }
    }

    private fun initViews() {
        val llBack = findViewById<View>(R.id.gg)
        val settingBtn = findViewById<View>(R.id.f7) as ImageView
        val title = findViewById<View>(R.id.og) as TextView
        btnClean = findViewById<View>(R.id.b0) as Button
        recyclerView = findViewById<View>(R.id.jc) as RecyclerView
        layoutNoContent = findViewById<View>(R.id.ii)
        particleView  = findViewById<View>(R.id.iu) as ReverseParticlesView
        imgCleaner = findViewById<View>(R.id.e_) as ImageView

        llBack.setOnClickListener(this)
        settingBtn.setOnClickListener(this)
        btnClean.setOnClickListener(this)
        btnClean.text = getString(R.string.clean_all)
        title.text = getString(R.string.notification_cleaner)

        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        adapter = NotifiCleanAdapter(this)
        recyclerView.adapter = adapter
    }

    override fun showNotifications(list: ArrayList<NotificationInfo>) {
        // With the header turned on, even an empty list takes the else branch, so the header row
        // is shown instead of the empty layout.
        if (list.size <= 0 && !showHeader) {
            //已经全部清理,无需显示清理按钮
            layoutNoContent.visibility = View.VISIBLE
            btnClean.visibility = View.GONE

            EventTracker.track(EventNames.notifiCleanEmpty)
        } else {
            //有通知
            layoutNoContent.visibility = View.GONE
            adapter!!.setInfoList(list)

            if (showHeader) {
                val headerView = LayoutInflater.from(this).inflate(R.layout.cr, recyclerView, false)
                adapter!!.setHeaderView(headerView)
            }

            // The touch callback is bound to the same adapter that holds the list, so touch
            // actions on rows go through it.
            val callback = ItemTouchCallback(adapter!!)
            val helper = ItemTouchHelper(callback)
            helper.attachToRecyclerView(recyclerView)

            EventTracker.track(EventNames.notifiCleanShow)
        }
    }

    override fun updateNotifications(list: ArrayList<NotificationInfo>?) {
        // A null adapter or a null list ignores the whole update.
        if (adapter != null && list != null){
            // Only a non-empty list brings back a hidden button, so an empty update leaves the
            // empty layout as it was.
            if (list.size > 0 && btnClean.visibility != View.VISIBLE)
            {
                btnClean.visibility = View.VISIBLE
                layoutNoContent.visibility = View.GONE
            }
            adapter!!.setInfoList(list)
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.gg ->
                //返回
                finish()
            R.id.b0 -> {
                //清理
                btnClean.visibility = View.GONE
                startCleanAnimation()
                NotificationSettingStore.instance.showHeader = false
                EventTracker.track(EventNames.notifiCleanClick)
            }
            R.id.f7 -> {
                //通知栏设置
                startActivity(Intent(this, NotifiSetActivity::class.java))
            }
        }
    }

    private fun startCleanAnimation() {
        imgCleaner.visibility = View.VISIBLE
        //开始清理吸尘器跑
        animateCleaner(true, true)

        // Runs after imgCleaner has been measured, so x, y and width are real. For x 100 and width
        // 80, the center X is 140. The center Y is the image's top plus 10 dp.
        DisplayUtils.afterLayout(imgCleaner) {
            particleView.visibility = View.VISIBLE
            cleanerCenterX = imgCleaner.x + imgCleaner.width / 2
            cleanerCenterY = imgCleaner.y + DisplayUtils.dp2px(
                this@NotifiCleanActivity,
                10
            )

            //  粒子清理
            particleView.start(cleanerCenterX, cleanerCenterY)
        }
        withPresenter {
            // Gives the particles 3000 ms before the rows collapse.
            runDelayed(3000) {
                // 停止粒子
                particleView.stop()
                // 清理item
                animateAllItems()
            }
        }
    }

    /**
     * Each 300 ms move starts the next one when it ends. The states cycle as (left, slow), (right,
     * slow), (left, fast), (right, fast), then back to (left, slow).
     */
    private fun animateCleaner(isLeftSide: Boolean, leftSlow: Boolean) {
        val animation = createCleanerMove(isLeftSide, leftSlow)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                if (leftSlow) {
                    //左边慢
                    if (isLeftSide) {
                        animateCleaner(false, true)
                    } else {
                        animateCleaner(true, false)
                    }
                } else {
                    //右边慢
                    if (isLeftSide) {
                        animateCleaner(false, false)
                    } else {
                        animateCleaner(true, true)
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        imgCleaner.startAnimation(animation)
    }

    /**
     * A left-side step moves from the origin out to the offset, and a right-side step comes back
     * from the offset to the origin. leftSlow picks -20 dp or +20 dp for X, and Y is -20 dp in
     * every case. So the image goes up-left and back, then up-right and back.
     */
    private fun createCleanerMove(isLeftSide: Boolean, leftSlow: Boolean): TranslateAnimation {
        var translateAnimation: TranslateAnimation? = null
        translateAnimation = if (isLeftSide) {
            if (leftSlow) {
                TranslateAnimation(0f, DisplayUtils.dp2px(this, -20f), 0f, DisplayUtils.dp2px(this, -20f))
            } else {
                TranslateAnimation(0f, DisplayUtils.dp2px(this, 20f), 0f, DisplayUtils.dp2px(this, -20f))
            }
        } else {
            if (leftSlow) {
                TranslateAnimation(DisplayUtils.dp2px(this, -20f), 0f, DisplayUtils.dp2px(this, -20f), 0f)
            } else {
                TranslateAnimation(DisplayUtils.dp2px(this, 20f), 0f, DisplayUtils.dp2px(this, -20f), 0f)
            }
        }
        translateAnimation?.interpolator = LinearInterpolator()
        // fillAfter keeps the image at the end point of each step, so the next step starts from
        // where the last one stopped.
        translateAnimation?.fillAfter = true
        translateAnimation?.duration = 300
        return translateAnimation!!
    }


    //缩放以及移动开始清理
    private fun animateAllItems() {
        // If no item is visible, both calls return -1. The loop then runs once and only reaches
        // child 0, which is skipped if it is null.
        val startIndex = layoutManager.findFirstVisibleItemPosition()
        val endIndex = layoutManager.findLastVisibleItemPosition()
        LogUtils.debug("cleanNotify", "startIndex-->$startIndex  endIndex-->$endIndex")
        // Walks the visible children from the last one up to child 0, so the bottom item starts
        // first and each one above waits 100 ms more. For startIndex 0 and endIndex 4, child 4
        // starts at 0 ms and child 0 at 400 ms. Null children are skipped.
        for (i in 0..(endIndex - startIndex)) {
            val view = recyclerView.getChildAt(endIndex - startIndex - i)
            if (view != null) {
                // Only the last iteration gets the listener. That is child 0, which starts latest,
                // and since every set runs 300 ms it also ends last. With five children it starts
                // at 400 ms and ends at 700 ms.
                val set = createItemAnimator(view,i == endIndex - startIndex)
                set.startDelay = (i * 100).toLong()
                set.start()
            }
        }
    }

    private fun createItemAnimator(view: View,addListener: Boolean):AnimatorSet{
        // Moves the row's top onto cleanerCenterY while it shrinks. For view.y 200 and
        // cleanerCenterY 50, translationY goes from 0 to -150.
        val translateY = ObjectAnimator.ofFloat(view, "translationY", 0f, cleanerCenterY - view.y)
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.0f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.0f)
        val set = AnimatorSet()
        set.play(translateY).with(scaleX).with(scaleY)
        set.duration = 300
        set.interpolator = LinearInterpolator()

        if (addListener){
            set.addListener(CleanAnimatorListener(false))
        }

        return set
    }

    /**
     * Works in two stages. false means the row animations have ended, so it starts the fade. true
     * means the fade has ended, so it opens the result.
     */
    inner class CleanAnimatorListener(private val toResult: Boolean) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            if (toResult) {
                NotificationCleanManager.instance.cancelCleanNotification()
                // The count is read before NotificationService.clearAll, so the result gets the
                // total from before clearing. A null adapter gives a null size.
                val size = adapter?.getTotalCount()
                NotificationService.clearAll()
                val intent = Intent(this@NotifiCleanActivity, ResultActivity::class.java)
                intent.putExtra(
                    CleanConfig.typeKey,
                    CleanConfig.notificationCleanType
                )
                intent.putExtra(CleanConfig.sizeKey, size?.toLong())
                startActivity(intent)
                // Finishing removes this screen, so going back from the result does not return to
                // the cleaned list.
                finish()
            } else {
                val alpha = ObjectAnimator.ofFloat(particleView, "alpha", 1.0f, 0.0f)
                val imgAlpha = ObjectAnimator.ofFloat(imgCleaner, "alpha", 1.0f, 0.0f)
                val set = AnimatorSet()
                set.play(alpha).with(imgAlpha)
                set.duration = 500
                set.interpolator = LinearInterpolator()
                set.start()
                // The listener is added right after start, and the set only ends 500 ms later, so
                // it still gets the end callback that opens the result.
                set.addListener(CleanAnimatorListener(true))
            }

        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    companion object {
        /**
         * onCreate reads the boolean extra under this key through extraFromNotification, so a
         * caller must use the same getter when it builds the intent.
         */
        private var fromNotificationKey = "key_from_notification"

        val extraFromNotification: String
            get() = fromNotificationKey
    }
}
