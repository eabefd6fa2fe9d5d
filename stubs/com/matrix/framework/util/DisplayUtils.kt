// Stub: stands in for the framework's DisplayUtils (com.matrix.framework.util.DisplayUtils):
// dp conversion, screen size, colour lookup and a run-once-after-layout hook.
package com.matrix.framework.util

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager

object DisplayUtils {

    /**
     * Colour of resource [id]. [owner] supplies the theme (for theme-dependent colour state
     * lists, API 23+), [context] supplies the resources. Callers pass the same screen for both.
     */
    @JvmStatic
    fun getColor(owner: Context, context: Context, id: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.resources.getColor(id, owner.theme)
        } else {
            @Suppress("DEPRECATION")
            context.resources.getColor(id)
        }

    /** [dp] in pixels, rounded to the nearest whole pixel. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /** [dp] in pixels, unrounded. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        dp * context.resources.displayMetrics.density

    /** Same as [dpToPx] (Int form). */
    @JvmStatic
    fun dp2px(context: Context, dp: Int): Int = dpToPx(context, dp)

    /** Same as [dpToPx] (Float form). */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Float = dpToPx(context, dp)

    /**
     * Width (x) and height (y) in pixels of the default display's area available to apps.
     * Falls back to the resources' display metrics when no WindowManager is reachable.
     */
    @JvmStatic
    fun getScreenSize(context: Context): Point {
        val size = Point()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (wm != null) {
            @Suppress("DEPRECATION")
            wm.defaultDisplay.getSize(size)
        } else {
            val metrics = context.resources.displayMetrics
            size.set(metrics.widthPixels, metrics.heightPixels)
        }
        return size
    }

    /**
     * Runs [action] once, on the next global layout pass of [view]'s tree, then unregisters.
     */
    @JvmStatic
    fun afterLayout(view: View, action: () -> Unit) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The observer held at registration time may have died; ask the view again.
                val observer = view.viewTreeObserver
                if (observer.isAlive) {
                    observer.removeOnGlobalLayoutListener(this)
                }
                action()
            }
        })
    }
}
