/*
 * Runs the guide screen that shows how notification cleaning works and asks the user to turn on
 * notification-listener access. After the first layout, three items slide onto targetItem at
 * staggered times. The last slide to be set up makes three circles pop in, each one raising the
 * counter text, and the last circle makes item1 pulse. The button stores that access was
 * requested. If access is already on, it turns cleaning on and opens NotifiCleanActivity; if not,
 * it opens the system settings and then a hint screen. onResume repeats that check, so the flow
 * goes on when the user comes back from settings with access granted.
 */
package com.albetix.clean.notificationclean.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.TextView
import com.matrix.framework.message.MessageBus
import com.matrix.framework.ui.activity.DarkmagicAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.EventActions
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.util.PermissionUtils
import com.albetix.clean.notificationclean.db.NotificationSettingStore

class NotifiGuideActivity : DarkmagicAppCompatActivity() {

    private lateinit var rootView: View
    private lateinit var item1: View
    private lateinit var item2: View
    private lateinit var item3: View
    private lateinit var item4: View
    private lateinit var targetItem: View
    private lateinit var circle1: View
    private lateinit var circle2: View
    private lateinit var circle3: View
    private lateinit var tvEg: TextView
    /**
     * Counts the circles that have finished scaling in, so the tip text shows 1, 2, then 3; it is
     * never reset while the activity lives.
     */
    private var tipCount: Int = 0

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        this.setContentView(R.layout.af)
        this.initViews()
        EventTracker.track(EventNames.notifiGuideShow)
    }

    private fun initViews() {
        val btn = this.findViewById<View>(R.id.b9) as Button
        this.tvEg = this.findViewById<TextView>(R.id.mx)!!
        this.rootView = this.findViewById<View>(R.id.ji)!!
        this.circle1 = this.findViewById<View>(R.id.bp)!!
        this.circle2 = this.findViewById<View>(R.id.br)!!
        this.circle3 = this.findViewById<View>(R.id.bq)!!
        this.item1 = this.findViewById<View>(R.id.g1)!!
        this.item2 = this.findViewById<View>(R.id.g9)!!
        this.item3 = this.findViewById<View>(R.id.g7)!!
        this.item4 = this.findViewById<View>(R.id.fr)!!
        this.targetItem = this.findViewById<View>(R.id.g6)!!
        this.tvEg.text = this.getString(R.string.notification_cleaner)
        btn.setOnClickListener { _ ->
            NotificationSettingStore.instance.permissionRequested = true
            EventTracker.track(EventNames.notifiGuideClick)
            if (PermissionUtils.isNotificationListenerEnabled(this@NotifiGuideActivity)) {
                NotificationSettingStore.instance.cleanEnabled = true
                MessageBus.send(EventActions.notificationSwitchAction)
                this.startActivity(Intent(this@NotifiGuideActivity, NotifiCleanActivity::class.java))
                this.finish()
            } else {
                requestNotificationAccess()
            }
        }
        // View y positions are only known after layout, so the slide deltas are worked out here;
        // the listener removes itself on its first call so the animations start only once.
        rootView.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        rootView.viewTreeObserver
                                .removeOnGlobalLayoutListener(this)
                        // Each start offset plus duration comes to 1500 ms (500+1000, 800+700,
                        // 1200+300), so all three items arrive together; only item2 passes true
                        // and starts the circles.
                        slideIntoPlace(item4, 1000L, false, 500L)
                        slideIntoPlace(item3, 700L, false, 800L)
                        slideIntoPlace(item2, 300L, true, 1200L)
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Both conditions must hold: access granted alone does nothing unless the guide button has
        // stored permissionRequested.
        if (PermissionUtils.isNotificationListenerEnabled(this) && NotificationSettingStore.instance.permissionRequested) {
            NotificationSettingStore.instance.cleanEnabled = true
            MessageBus.send(EventActions.notificationSwitchAction)
            this.startActivity(Intent(this, NotifiCleanActivity::class.java))
            this.finish()
        }
    }

    private fun slideIntoPlace(view: View, duration: Long, startCircles: Boolean, startOffset: Long) {
        // TranslateAnimation deltas are relative to the view's current position. For example,
        // targetItem.y = 400 and view.y = 100 slides view down 300 px onto targetItem.
        val deltaY = this.targetItem.y - view.y
        val animation = TranslateAnimation(0.0f, 0.0f, 0.0f, deltaY)
        animation.duration = duration
        animation.interpolator = AccelerateInterpolator()
        // fillAfter holds the view on targetItem until onAnimationEnd hides it.
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // Hiding the view before clearAnimation keeps it from showing again at its
                // starting spot once the fill is dropped.
                view.visibility = View.GONE
                view.clearAnimation()
                if (startCircles) {
                    // With 200 ms each and offsets 0, 300 and 600, the circles finish at 200, 500
                    // and 800 ms after item2 lands, one after another.
                    scaleIntoView(circle1, 200L, false, 0L)
                    scaleIntoView(circle2, 200L, false, 300L)
                    scaleIntoView(circle3, 200L, true, 600L)
                }

            }

            override fun onAnimationStart(animation: Animation) {

            }
        })
        animation.startOffset = startOffset
        view.startAnimation(animation)
    }

    private fun scaleIntoView(view: View, duration: Long, pulseAfter: Boolean, startOffset: Long) {
        // Hidden until the start offset has passed; onAnimationStart shows it at scale 0, so it
        // grows from its centre.
        view.visibility = View.INVISIBLE
        val animation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = duration
        animation.interpolator = LinearInterpolator()
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            @SuppressLint("StringFormatMatches")
            override fun onAnimationEnd(animation: Animation) {
                view.clearAnimation()
                // Pre-increment gives the first circle 1, not 0; the formatted string is read as
                // HTML.
                tvEg.text = Html.fromHtml(this@NotifiGuideActivity.getString(R.string.notifi_eg_text, "" + ++tipCount))
                if (pulseAfter) {
                    pulseItem1(true)
                }
            }

            override fun onAnimationStart(animation: Animation) {
                view.visibility = View.VISIBLE
            }
        })
        animation.startOffset = startOffset
        view.startAnimation(animation)
    }

    /**
     * Grows item1 to 1.3x about its centre in 200 ms, then calls itself with false to shrink back,
     * so a single pulse takes 400 ms; without fillAfter, item1 ends at its normal size.
     */
    private fun pulseItem1(grow: Boolean) {
        val animation: ScaleAnimation
        if (grow) {
            animation = ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        } else {
            animation = ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        }
        animation.duration = 200L
        animation.interpolator = AccelerateInterpolator()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                if (grow) {
                    pulseItem1(false)
                }
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
        item1.startAnimation(animation)
    }

    private fun requestNotificationAccess() {
        val intent = Intent(PermissionUtils.notificationSettingsAction)
        // NEW_TASK is required because the intent is started from CleanBooster.instance() rather
        // than from this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            CleanBooster.instance().startActivity(intent)
        } catch (e: Exception) {
        }

        // Show the hint screen on top of the system settings once they have opened
        Thread(Runnable {
            try {
                Thread.sleep(500L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            val hintIntent = Intent(CleanBooster.instance(), NotifiPermissionActivity::class.java)
            hintIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Called from the background thread on this activity, with NEW_TASK set on the intent.
            startActivity(hintIntent)
        }).start()
    }
}
