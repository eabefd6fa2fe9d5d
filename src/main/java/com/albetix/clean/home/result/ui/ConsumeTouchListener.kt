/*
 * Touch listener that reports every touch as handled, so no touch passes through.
 */
package com.albetix.clean.home.result.ui

import android.view.MotionEvent
import android.view.View

object ConsumeTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
