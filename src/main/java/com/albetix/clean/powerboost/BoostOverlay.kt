/*
 * Shows a full-screen window over other apps while a boost runs, then swaps it for a short result
 * message. A caller gets the shared instance and calls show with the items and a package name. It
 * then calls updateProgress as the work advances and finally calls hide with the freed memory.
 * show builds and stores the layout params, and hide reuses those same params for the result
 * window, so show must run first. After the result has been visible for 2000 ms the instance
 * reference is cleared, so the next read of instance builds a fresh overlay.
 */
package com.albetix.clean.powerboost

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.matrix.framework.log.LogUtils
import com.space.clean.R
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.util.DeviceInfo
import com.albetix.clean.base.util.PackageHelper
import com.albetix.clean.base.util.PermissionUtils
import com.albetix.clean.clean.engine.model.ScanItem
import com.albetix.clean.powerboost.adapter.BoostAdapter

class BoostOverlay private constructor() {
    /**
     * Not focusable, so this window does not take key input, while touches still land on it and
     * TouchBlocker swallows them; the screen is kept on while it is up.
     */
    private val FLAGS = WindowManager.LayoutParams.FLAG_FULLSCREEN or
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    private val context = CleanBooster.context
    private val windowManager: WindowManager
    private var overlayView: View? = null
    private var resultView: View? = null
    private var layoutParams: WindowManager.LayoutParams? = null

    private var appIcon: ImageView? = null

    private var progressText: TextView? = null

    private var recyclerView: RecyclerView? = null
    private var adapter: BoostAdapter? = null

    companion object {
        private var INSTANCE: BoostOverlay? = null

        val instance: BoostOverlay
            get() {
                // The outer null check skips the lock once an instance exists; the inner one stops
                // two threads that both saw null from each creating an overlay.
                if (INSTANCE == null) {
                    synchronized(BoostOverlay::class.java) {
                        if (INSTANCE == null) {
                            INSTANCE = BoostOverlay()
                        }
                    }
                }
                return INSTANCE!!
            }

    }

    init {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    fun show(list: ArrayList<ScanItem>, gamePkg: String) {
        LogUtils.log("coverLog", "show" + INSTANCE)
        // Fresh params on every show; hide later reads this field, so the result window gets the
        // same size, flags and type.
        layoutParams = WindowManager.LayoutParams()
        layoutParams?.let {
            it.height = WindowManager.LayoutParams.MATCH_PARENT
            it.width = WindowManager.LayoutParams.MATCH_PARENT
            it.flags = FLAGS
            it.format = PixelFormat.TRANSLUCENT
            // The window type depends on the API level: TYPE_APPLICATION_OVERLAY from O on; from
            // Lollipop up to O, TYPE_TOAST when canDrawOverlays reports false, else
            // TYPE_SYSTEM_ALERT; TYPE_SYSTEM_ALERT below Lollipop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    it.type = if (!PermissionUtils.canDrawOverlays(CleanBooster.context)) {
                        WindowManager.LayoutParams.TYPE_TOAST
                    } else {
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    }
                } else {
                    it.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                }
            }
            it.x = 0
            it.y = 0
        }

        // createOverlayView also fills progressText, recyclerView and adapter, which
        // updateProgress relies on.
        windowManager.addView(createOverlayView(list, gamePkg), layoutParams)
    }

    /**
     * Order matters: the progress overlay comes off, the result view goes up, then 2000 ms later,
     * on the main thread, the result view comes off and the singleton is dropped.
     */
    fun hide(memory: Long) {
        // Does nothing if show never ran, since overlayView is then null.
        overlayView?.let { windowManager.removeView(it) }

        // The result view is added right away on the main thread; from any other thread the add is
        // posted to the main looper.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            addResultView(memory)
        } else {
            Handler(Looper.getMainLooper()).post {
                addResultView(memory)
            }
        }
        // Both posts target the main looper, so this delayed removal runs after the posted add has
        // put the result view up.
        Handler(Looper.getMainLooper()).postDelayed({
            resultView?.let { windowManager.removeView(it) }
            // Dropping the reference makes the next instance call build a new overlay instead of
            // reusing views that are no longer attached.
            INSTANCE = null
            LogUtils.log("coverLog", "hide" + INSTANCE)
        }, 2000)
    }

    private fun addResultView(memory: Long) {
        // If show never ran, layoutParams is null and no result view is added.
        layoutParams?.let {
            windowManager.addView(createResultView((memory)), it)
        }
    }

    private fun createResultView(memory: Long): View {
        resultView = LayoutInflater.from(CleanBooster.context).inflate(com.space.clean.R.layout.c6, null)
        val textView = resultView?.let { it.findViewById<View>(com.space.clean.R.id.nz) as TextView }
        // Freed memory as a share of the memory currently in use
        val percent = (memory * 100F / (DeviceInfo.getTotalMemory() - DeviceInfo.getAvailableMemory(CleanBooster.context))).toInt()


        // For example, 200 freed with 3000 in use gives 6.66, truncated to 6 and shown as "6%";
        // anything under 1% truncates to 0 and falls back to the plain boosted text.
        if (percent > 0) {
            val prefix = "$percent%"
            textView?.text = CleanBooster.context.getString(R.string.game_boost_result, prefix)
        } else {
            textView?.text = CleanBooster.context.getString(R.string.boosted)
        }
        return resultView!!
    }

    private fun createOverlayView(list: ArrayList<ScanItem>, gamePkg: String): View {
        overlayView = LayoutInflater.from(CleanBooster.context).inflate(com.space.clean.R.layout.bg, null)
        overlayView!!.setOnTouchListener(TouchBlocker)

        appIcon = overlayView?.let { it.findViewById<View>(com.space.clean.R.id.el) as ImageView }
        val indeterminate = overlayView?.let { it.findViewById<View>(com.space.clean.R.id.e7) as ImageView }
        // Spins the spinner image a full turn about its own centre every 1000 ms, at constant
        // speed because of the linear interpolator, with no end.
        val animation = RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)
        animation.duration = 1000
        animation.repeatMode = Animation.RESTART
        animation.repeatCount = Animation.INFINITE
        animation.interpolator = LinearInterpolator()
        indeterminate?.startAnimation(animation)

        // Falls back to the bundled icon when no application info or icon is found for gamePkg.
        val appInfo = PackageHelper.create().getApplicationInfo(gamePkg)
        val drawable = appInfo?.loadIcon(PackageHelper.create().packageManager)
        if (drawable != null) {
            appIcon?.setImageDrawable(drawable)
        } else {
            appIcon?.setImageResource(R.mipmap.a1)
        }

        progressText = overlayView!!.findViewById<View>(com.space.clean.R.id.nw) as TextView
        recyclerView = overlayView!!.findViewById<View>(com.space.clean.R.id.jk) as RecyclerView
        val layoutManager = LinearLayoutManager(CleanBooster.context)
        // Items are laid out left to right, so removing the first one slides the rest leftwards.
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView?.layoutManager = layoutManager
        recyclerView?.itemAnimator = DefaultItemAnimator()

        // The adapter keeps this same list object, so each removal also shrinks the caller's list.
        adapter = BoostAdapter(CleanBooster.context, list)
        recyclerView?.adapter = adapter

        return overlayView!!
    }

    /**
     * Before show has built the views, the null-safe calls make this do nothing; progress and size
     * fill the two format arguments of the string, and remove drops the leftmost item.
     */
    fun updateProgress(progress: String, size: String, remove: Boolean) {
        progressText?.text = CleanBooster.context.getString(R.string.power_boost_progress, progress, size)
        if (remove) {
            adapter?.removeFirst()
        }
    }

    // Consumes every touch so nothing underneath the overlay reacts
    private object TouchBlocker : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }
    }
}
