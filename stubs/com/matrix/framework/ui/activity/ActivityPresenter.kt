// Stand-in for the maker's framework presenter base (not served anywhere): lives as long as its
// activity, hears its lifecycle, and runs view work on the UI thread.
package com.matrix.framework.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

open class ActivityPresenter<V : ActivityView>(val view: V) {

  private val handler = Handler(Looper.getMainLooper())

  val activity: Activity
    get() = view.activity

  val context: Context
    get() = view.activity

  open fun onCreate(savedInstanceState: Bundle?) {}

  open fun onStart() {}

  open fun onResume() {}

  open fun onPause() {}

  open fun onStop() {}

  open fun onDestroy() {}

  /** By default Back closes the screen. */
  open fun onBackPressed() {
    activity.finish()
  }

  open fun onReceive(context: Context, intent: Intent) {}

  /** Runs the block with the view on the UI thread, at once when already there. */
  fun withView(block: V.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) view.block() else handler.post { view.block() }
  }

  fun withHandler(block: Handler.() -> Unit) {
    handler.block()
  }

  fun finishView() {
    withView { activity.finish() }
  }
}
