// Stub: stands in for the framework's Context.showToast extension
// (com.matrix.framework.util.showToast; Java callers use ToastsKt.showToast).
package com.matrix.framework.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Shows [text] as a toast for [duration] (Toast.LENGTH_SHORT or Toast.LENGTH_LONG). Safe to call
 * from any thread: off the main thread the toast is posted to the main looper.
 */
fun Context.showToast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    val context = applicationContext ?: this
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Toast.makeText(context, text, duration).show()
    } else {
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, text, duration).show() }
    }
}
