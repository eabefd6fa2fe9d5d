/*
 * Shows a full-screen translucent window over other apps that lists scanned items in a
 * three-column grid and animates each item as it is handled. Callers get the shared object from
 * requireInstance, call show with the items, then call bindItem once per item. Each bindItem
 * slides the icon in from the right, plays the hibernate effect on the circle view, then runs the
 * caller's action and tells the adapter. hide removes the window and clears the shared instance,
 * so the next requireInstance builds a fresh object with empty state.
 */
package com.albetix.clean.batterysaver.overlay

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.matrix.framework.util.DisplayUtils
import com.matrix.framework.log.LogUtils
import com.matrix.framework.message.MessageBus
import com.space.clean.R
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.EventActions
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.util.PermissionUtils
import com.albetix.clean.batterysaver.ui.ScanItemAdapter
import com.albetix.clean.batterysaver.view.CircleHibernateView
import com.albetix.clean.clean.engine.model.ScanItem
import com.albetix.clean.home.result.ui.ResultActivity
import com.albetix.clean.powerboost.BoostOverlay

class CoverOverlay private constructor() {
    private val context: Context = CleanBooster.context
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var rootView: View? = null
    private var screenWidth = 0
    /**
     * Starts false, so isShowing reports true even before show is called; show resets it to false
     * and hide sets it to true.
     */
    private var hidden = false
    /**
     * Makes only the first close click after each show take effect; show resets it.
     */
    private var clicked = false
    private var hibernateView: CircleHibernateView? = null
    private var labelView: TextView? = null
    private var iconView: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ScanItemAdapter? = null
    private var slideAnimation: TranslateAnimation? = null
    /**
     * Holds the action from the most recent bindItem call; the shared animation listener reads it
     * when the hibernate effect ends, not when the animation was built.
     */
    private var itemAction: (() -> Unit)? = null

    // Consumes every touch so nothing below the cover receives it.
    private object TouchBlocker : View.OnTouchListener {
        /**
         * Returning true marks the event as handled, so it goes no further.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }
    }

    companion object {
        /**
         * Checks without the lock first, then checks again inside it, so two threads that both see
         * null create only one instance; the lock is taken on BoostOverlay's class object.
         */
        fun requireInstance(): CoverOverlay {
            if (CoverOverlay.peekInstance() == null) {
                synchronized(BoostOverlay::class.java) {
                    if (peekInstance() == null) {
                        storeInstance(CoverOverlay())
                    }
                }
            }
            return CoverOverlay.peekInstance()!!
        }

        private fun peekInstance(): CoverOverlay? {
            return CoverOverlay.instance
        }

        private fun storeInstance(coverOverlay: CoverOverlay?) {
            CoverOverlay.instance = coverOverlay
        }

        /**
         * Set by storeInstance and cleared to null by hide.
         */
        private var instance: CoverOverlay? = null
    }

    /**
     * createView replaces rootView and the view fields, so calls to bindItem after this act on the
     * views added here.
     */
    fun show(list: ArrayList<ScanItem>) {
        LogUtils.log("coverLog", "show" + CoverOverlay.peekInstance())
        screenWidth = DisplayUtils.getScreenSize(context).x
        val params: WindowManager.LayoutParams = WindowManager.LayoutParams()
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        // NOT_FOCUSABLE leaves key input to the window beneath, KEEP_SCREEN_ON holds the display
        // on while the cover is up, and LAYOUT_NO_LIMITS lets it extend past the screen
        // decorations.
        params.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                or WindowManager.LayoutParams.FLAG_FULLSCREEN)
        params.format = PixelFormat.TRANSLUCENT
        // The window type depends on the API level and on the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        } else if (!PermissionUtils.canDrawOverlays(CleanBooster.context)) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        params.x = 0
        params.y = 0
        windowManager.addView(createView(list), params)
        // Both flags are reset only after the view is attached, so each show starts unhidden and
        // ready for a close click.
        hidden = false
        clicked = false
    }

    fun hide() {
        // Set before the view is removed, so a pending close-click callback that runs afterwards
        // skips opening the result screen.
        hidden = true
        if (rootView != null) {
            windowManager.removeView(rootView)
        }
        LogUtils.log("coverLog", "hide" + CoverOverlay.peekInstance())
        // The old object keeps its fields, so a caller still holding it sees isShowing return
        // false.
        CoverOverlay.instance = null
    }

    fun isShowing(): Boolean {
        return !hidden
    }

    private fun createView(items: ArrayList<ScanItem>): View {
        rootView = LayoutInflater.from(CleanBooster.context).inflate(R.layout.c8, null)
        // Touches that no child view handles end at the root.
        rootView!!.setOnTouchListener(TouchBlocker)
        iconView = rootView!!.findViewById<View>(R.id.dk) as ImageView
        var closeBtn: View = rootView!!.findViewById<View>(R.id.gg)
        hibernateView = rootView!!.findViewById<View>(R.id.bs) as CircleHibernateView
        labelView = rootView!!.findViewById<View>(R.id.mu) as TextView
        recyclerView = rootView!!.findViewById<View>(R.id.jc) as RecyclerView
        var boostTip: TextView = rootView!!.findViewById<View>(R.id.oe) as TextView
        boostTip.text = context.getText(R.string.hibernate_boost_tip)
        closeBtn.setOnClickListener {
            if (!clicked) {
                clicked = true
                LogUtils.log("kachem", "clicked")
                MessageBus.send(EventActions.powerBoostExitAction)
                // The Handler uses the looper of the thread running the click. If hide is called
                // within the 2000 ms, no result screen opens.
                Handler().postDelayed({
                    if (!hidden) {
                        val intent = Intent(context, ResultActivity::class.java)
                        // NEW_TASK lets the activity start from a context that is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra(CleanConfig.typeKey, CleanConfig.hibernateType)
                        // Sends the full list size, not a count of handled items; for example, 7
                        // items become 7L.
                        intent.putExtra(CleanConfig.sizeKey, items.size.toLong())
                        context.startActivity(intent)
                    }
                }, 2000)
                EventTracker.track(EventNames.coverCloseClick)
            }
        }
        adapter = ScanItemAdapter(context, items)
        recyclerView?.layoutManager = GridLayoutManager(context, 3)
        recyclerView?.adapter = adapter
        return rootView!!
    }

    /**
     * Before show has run, the view fields are null, so the null-safe calls do nothing visible.
     */
    fun bindItem(item: ScanItem, action: () -> Unit) {
        iconView?.setImageDrawable(item.icon)
        labelView?.setText(item.name)
        itemAction = action
        // Built once and reused on later calls, with the screen width read on the first call; its
        // listener runs the action of the latest call.
        if (slideAnimation == null) {
            val width = DisplayUtils.getScreenSize(context).x
            val iconSize = DisplayUtils.dpToPx(context, 32f)
            // Example: a width of 1080 px and 32 dp at density 3 (96 px) give a start of 540 + 96
            // = 636 px to the right of the icon's resting place. It slides to 0 over 500 ms at a
            // linear rate.
            val start = width / 2 + iconSize
            slideAnimation = TranslateAnimation(start, 0f, 0f, 0f)
            slideAnimation!!.setDuration(500)
            slideAnimation!!.setInterpolator(LinearInterpolator())
            slideAnimation!!.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // playHibernate receives a callback that hides the icon, runs the latest
                    // itemAction and then updates the adapter. If bindItem is called again before
                    // the callback fires, the newer action runs.
                    hibernateView?.playHibernate {
                        iconView?.visibility = View.INVISIBLE
                        itemAction?.invoke()
                        adapter?.notifyItemHibernated()
                    }
                }

                override fun onAnimationStart(animation: Animation?) {
                    // The previous item's end left the icon INVISIBLE, so it is shown again as the
                    // slide begins.
                    iconView?.visibility = View.VISIBLE
                }
            })
        }
        // Restarts the one shared animation instance on the icon for each item.
        iconView?.startAnimation(slideAnimation)

    }
}
