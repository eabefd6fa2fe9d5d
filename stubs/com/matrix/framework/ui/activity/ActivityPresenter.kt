// Stand-in for the maker's framework presenter base (not served anywhere): lives as long as its
// activity, hears its create, resume and destroy, and runs view work on the UI thread.
package com.matrix.framework.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.content.pm.PackageManager
import android.app.AlertDialog

open class ActivityPresenter<V : ActivityView>(val view: V) {

  private val handler = Handler(Looper.getMainLooper())

  val activity: Activity
    get() = view.activity

  val context: Context
    get() = view.activity

  open fun onCreate(savedInstanceState: Bundle?) {}

  open fun onResume() {}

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

  /**
   * Asks for the missing [permissions] under [requestCode]; with [showTip], [tip] is shown first
   * when the system says an explanation is due.
   */
  fun requestPermissions(requestCode: Int, tip: String, showTip: Boolean, vararg permissions: String) {
    val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
    when {
      missing.isEmpty() -> {}
      showTip && missing.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
        AlertDialog.Builder(activity).setMessage(tip)
          .setPositiveButton(android.R.string.ok) { _, _ -> ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode) }
          .setNegativeButton(android.R.string.cancel, null)
          .show()
      else -> ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
    }
  }

  fun finishView() {
    withView { activity.finish() }
  }
}
