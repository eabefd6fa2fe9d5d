/*
 * Shows the result screen after a clean, boost, cooling, hibernate or notification-clean run,
 * using a type string and a size read from the launching intent. The type picks the title, the
 * tracked page event and the texts bound to a card and to one of two inflated stubs, and the size
 * picks between the with-value and no-value branches. The card then plays a chain of animations in
 * which each AnimationStepListener starts the next one by its step number, until the card is
 * hidden and the item layout slides up from below the screen. The presenter receives the type and
 * that item layout to fill.
 */
package com.albetix.clean.home.result.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.matrix.framework.util.DisplayUtils
import com.matrix.framework.ui.activity.DarkmagicMVPAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.config.SettingsConfig
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.home.result.view.SmoothScrollView

class ResultActivity : DarkmagicMVPAppCompatActivity<ResultPresenter>(), View.OnClickListener, ResultView {
    /**
     * Set in onCreate before any method that branches on it, and compared by equality against the
     * CleanConfig type constants.
     */
    private lateinit var resultType: String
    /**
     * Defaults to 0 when the intent has no size extra, and any value of 0 or below selects every
     * no-value branch.
     */
    private var resultSize: Long = 0
    /**
     * The card and its three child views are assigned in setupCardView and later dereferenced with
     * !!, so that method must run before any animation or delayed hide uses them.
     */
    private var cardView: View? = null
    private var primaryTextView: TextView? = null
    private var secondaryTextView: TextView? = null
    private var iconView: ImageView? = null
    private lateinit var layoutItem: LinearLayout
    private lateinit var scrollView: SmoothScrollView

    override fun createPresenter(): ResultPresenter = ResultPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.da)

        resultType = intent.getStringExtra(CleanConfig.typeKey)
        resultSize = intent.getLongExtra(CleanConfig.sizeKey, 0)

        // initViews reads resultType and sets layoutItem, so it must follow the extras and come
        // before showModule and the slide-in.
        initViews()
        scrollView = findViewById(R.id.k4)
        // setupCardView must run before setupStubViews, because the no-value path of bindCardText
        // posts a hide that dereferences cardView.
        setupCardView(resultSize)
        setupStubViews()

        // Gives the type and the item container to the presenter; that container is the view that
        // later slides in.
        withPresenter { showModule(resultType, layoutItem) }
    }

    private fun initViews() {
        val backBtn = findViewById<View>(R.id.gg)
        val titleTv = findViewById<TextView>(R.id.og)
        layoutItem = findViewById(R.id.gz)

        backBtn.setOnClickListener(this)

        // A type outside these five leaves the title unchanged and tracks no page event.
        when {
            resultType == CleanConfig.cleanType -> {
                titleTv.text = getString(R.string.main_clean)
                EventTracker.track(EventNames.cleanPage)
            }
            resultType == CleanConfig.boosterType -> {
                titleTv.text = getString(R.string.main_boost)
                EventTracker.track(EventNames.boostPage)
            }
            resultType == CleanConfig.cpuType -> {
                titleTv.text = getString(R.string.main_cooler)
                EventTracker.track(EventNames.coolerPage)
            }
            resultType == CleanConfig.hibernateType -> {
                titleTv.text = getString(R.string.battery_saver)
                EventTracker.track(EventNames.batteryPage)
            }
            resultType == CleanConfig.notificationCleanType -> {
                titleTv.text = getString(R.string.notification_cleaner)
                EventTracker.track(EventNames.notificationPage)
            }
        }
    }

    private fun setupCardView(resultSize: Long) {
        val cardStub = findViewById<ViewStub>(R.id.l8)
        cardStub.inflate()
        cardView = findViewById(R.id.d4)
        // The card swallows every touch, so nothing beneath it reacts while it is shown.
        cardView!!.setOnTouchListener(ConsumeTouchListener)
        primaryTextView = cardView!!.findViewById(R.id.d7)
        secondaryTextView = cardView!!.findViewById(R.id.d6)
        iconView = cardView!!.findViewById(R.id.d5)
        // The card receives only the primary and secondary texts; its none slot is passed as null.
        bindCardText(primaryTextView, secondaryTextView, null)

        DisplayUtils.afterLayout(cardView!!) {
            // With a value, the chain starts at step 1 (icon, primary text, secondary text, fade).
            // Without one, the primary text is shown at once and step 3 skips both text entries
            // and goes straight to the fade.
            if (resultSize > 0) {
                playIconScaleAnimation(1)
            } else {
                primaryTextView!!.visibility = View.VISIBLE
                playIconScaleAnimation(3)
                EventTracker.track(EventNames.cardFadeOutWithoutValue, "value", "without")
            }
        }
    }

    private fun setupStubViews() {
        val valueStub = findViewById<ViewStub>(R.id.l7)
        val noneStub = findViewById<ViewStub>(R.id.l_)
        // Only one stub is inflated. The value stub gets the same primary and secondary texts as
        // the card, and the none stub gets only the no-need text.
        if (resultSize > 0) {
            valueStub.inflate()
            val view = findViewById<View>(R.id.ip)
            val value = view.findViewById<TextView>(R.id.oi)
            val unit = view.findViewById<TextView>(R.id.o4)
            bindCardText(value, unit, null)
        } else {
            noneStub.inflate()
            val view = findViewById<View>(R.id.iq)
            val none = view.findViewById<TextView>(R.id.mu)
            bindCardText(null, null, none)
        }
    }

    private fun bindCardText(primary: TextView?, secondary: TextView?, none: TextView?) {
        // Every target is nullable so the card and both stubs can share this method; the safe
        // calls skip any null target.
        when {
            resultType == CleanConfig.cleanType -> {
                if (resultSize > 0) {
                    primary?.text = getString(R.string.cleaned)
                    secondary?.text = DataFormatter.formatSize(resultSize)
                } else {
                    primary?.text = getString(R.string.clean_no_need)
                }
                none?.text = getString(R.string.clean_no_need)
            }
            resultType == CleanConfig.boosterType -> {
                if (resultSize > 0) {
                    primary?.text = getString(R.string.boosted)
                    secondary?.text = DataFormatter.formatSize(resultSize)
                } else {
                    primary?.text = getString(R.string.booster_no_need)
                }
                none?.text = getString(R.string.booster_no_need)
            }
            resultType == CleanConfig.cpuType -> {
                if (resultSize > 0) {
                    primary?.text = getString(R.string.dropped)
                    // The size is read as hundredths of a degree, so 250 gives "2.5". The settings
                    // flag only picks the ℉ or ℃ suffix; the number itself is not converted.
                    val v = (resultSize.toFloat() / 100).toString()
                    if (SettingsConfig.Companion.instance.temperFahrenheit)
                        secondary?.text = v + "℉"
                    else
                        secondary?.text = v + "℃"
                } else {
                    primary?.text = getString(R.string.cooler_no_need)
                }
                none?.text = getString(R.string.cooler_no_need_pad)
            }
            // Hibernate and notification types ignore the size when choosing the primary text, and
            // put the size as a plain number into a format string.
            resultType == CleanConfig.hibernateType -> {
                primary?.text = getString(R.string.hibernated)
                secondary?.text = getString(R.string.boost_apps, resultSize.toString() + "")
                none?.text = getString(R.string.boost_unnecessary)
            }
            // No none text is set for notification clean, so its none stub keeps the text it was
            // inflated with.
            resultType == CleanConfig.notificationCleanType -> {
                primary?.text = getString(R.string.cleaned)
                secondary?.text =
                    getString(R.string.num_notifi_cleaned, resultSize.toString() + "")
            }
        }

        // With no value this runs on both calls, once for the card and once for the none stub.
        // Each call posts a hide of the card 2000 ms later through the presenter's handler, apart
        // from the animation chain.
        if (resultSize <= 0) {
            withPresenter { withHandler { postDelayed({ cardView!!.visibility = View.GONE }, 2000) } }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.gg -> {
                finish()
            }
        }
    }

    private fun playIconScaleAnimation(step: Int) {
        // Scales the icon from zero to full size over 800 ms; the listener shows the icon at start
        // and continues the chain from the given step when it ends.
        val sx = ObjectAnimator.ofFloat(iconView!!, "scaleX", 0.0f, 1.0f)
        val sy = ObjectAnimator.ofFloat(iconView!!, "scaleY", 0.0f, 1.0f)
        val pop = AnimatorSet()
        pop.play(sx).with(sy)
        pop.duration = 800
        pop.interpolator = LinearInterpolator()
        pop.addListener(AnimationStepListener(iconView!!, step))
        pop.start()
    }

    // card fade out
    private fun playCardFadeOut() {
        // Fades the card out over 1000 ms; step 4 then hides the card and starts the slide-in.
        val anim = ObjectAnimator.ofFloat(cardView!!, "alpha", 1f, 0f)
        anim.duration = 1000
        anim.interpolator = LinearInterpolator()
        anim.addListener(AnimationStepListener(cardView!!, 4))
        anim.start()
    }

    private fun playLayoutSlideIn() {

        // Starts the item layout one screen height below its place and decelerates it up to 0 over
        // 1000 ms; step 5 only makes the layout visible.
        val totalHeight = DisplayUtils.getScreenSize(this).y.toFloat()
        val slideIn = ObjectAnimator.ofFloat(layoutItem, "translationY", totalHeight, 0f)
        slideIn.duration = 1000
        slideIn.interpolator = DecelerateInterpolator()
        slideIn.addListener(AnimationStepListener(layoutItem, 5))
        slideIn.start()
    }

    /**
     * Fades the view in while sliding it up by its own current height, and plays onEnd, if given,
     * in the same set. The set is posted to the card's queue, so nothing starts when cardView is
     * null.
     */
    private fun playEnterAnimation(view: View, onEnd: Animator?, duration: Long, step: Int) {
        val alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        val transY = ObjectAnimator.ofFloat(view, "translationY", view.height.toFloat(), 0f)
        val animator = AnimatorSet()
        animator.setDuration(duration)
        animator.play(alpha).with(transY)
        onEnd?.let { animator.playTogether(it) }
        animator.addListener(AnimationStepListener(view, step))
        cardView?.post(StartAnimatorSetRunnable(animator))
    }

    /**
     * Each animation in the chain carries one of these listeners, and its step picks what runs
     * after it ends: 1 brings in the primary text, 2 the secondary text, 3 fades the card, 4 hides
     * the card, slides in the layout and tracks the event, and 5 ends the chain.
     */
    inner class AnimationStepListener(private val view: View, private var step: Int) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
            // Not supported
        }

        override fun onAnimationEnd(animation: Animator?) {
            when (step) {
                1 -> playEnterAnimation(primaryTextView!!, null, 500, 2)
                2 -> playEnterAnimation(secondaryTextView!!, null, 500, 3)
                3 -> playCardFadeOut()
                4 -> {
                    cardView!!.visibility = View.GONE
                    playLayoutSlideIn()
                    EventTracker.track(EventNames.cardFadeOutWithValue, "value", "with")
                }
            }
        }

        override fun onAnimationCancel(animation: Animator?) {
            // Not supported
        }

        /**
         * Makes the target visible as soon as its animation begins, so a hidden target appears
         * with its animation.
         */
        override fun onAnimationStart(animation: Animator?) {
            view.visibility = View.VISIBLE
            if (step == 5) {
                view.visibility = View.VISIBLE
            }
        }
    }
}
