// Stub: stands in for the framework's MVP presenter base (com.matrix.framework.ui.base.BasePresenter):
// lifecycle hooks, guarded access to the view and a main-thread Handler, and runtime permission
// requests made through the view's fragment (results arrive via BaseMvpFragment).
package com.matrix.framework.ui.base

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat

abstract class BasePresenter<V : BaseView>(view: V) {

    /** Dropped in onDestroy, so late callbacks cannot reach a dead screen. */
    private var view: V? = view
    private val handler = Handler(Looper.getMainLooper())

    /** Called from the host fragment's onCreate. */
    open fun onCreate(savedInstanceState: Bundle?) {}

    /** Called from the host fragment's onDestroy; pending handler work is cancelled. */
    open fun onDestroy() {
        view = null
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Runs [block] with the view if the presenter is not destroyed. On the main thread it runs
     * at once; from another thread it is posted to the main thread (and skipped if the presenter
     * is destroyed by then).
     */
    fun withView(block: (V) -> Unit) {
        val current = view ?: return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block(current)
        } else {
            handler.post { view?.let(block) }
        }
    }

    /**
     * Runs [block] with this presenter's main-thread Handler unless destroyed; whatever is posted
     * through it is removed in onDestroy.
     */
    fun withHandler(block: (Handler) -> Unit) {
        if (view != null) block(handler)
    }

    /**
     * Asks for [permissions] under [requestCode]. The answer comes back as
     * onPermissionsGranted / onPermissionsDenied with the same code:
     * - all already granted: onPermissionsGranted at once with all of them;
     * - otherwise the system dialog is shown for the missing ones. When [showTip] is true and
     *   the system says an explanation is due (asked and refused before), [tip] is shown first
     *   in a dialog; backing out of it denies the missing permissions.
     */
    fun requestPermissions(requestCode: Int, tip: String, showTip: Boolean, vararg permissions: String) {
        val fragment = view?.getFragment() ?: return
        val activity = fragment.activity ?: return
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        when {
            missing.isEmpty() -> onPermissionsGranted(requestCode, permissions.toList())
            showTip && missing.any { fragment.shouldShowRequestPermissionRationale(it) } ->
                AlertDialog.Builder(activity)
                    .setMessage(tip)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        fragment.requestPermissions(missing.toTypedArray(), requestCode)
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ ->
                        onPermissionsDenied(requestCode, missing)
                    }
                    .setOnCancelListener { onPermissionsDenied(requestCode, missing) }
                    .show()
            else -> fragment.requestPermissions(missing.toTypedArray(), requestCode)
        }
    }

    /**
     * The host fragment's onRequestPermissionsResult, split into granted and denied lists.
     * An empty result (the request was interrupted) counts as all denied.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        permissions.forEachIndexed { i, permission ->
            if (i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission)
            } else {
                denied.add(permission)
            }
        }
        if (granted.isNotEmpty()) onPermissionsGranted(requestCode, granted)
        if (denied.isNotEmpty()) onPermissionsDenied(requestCode, denied)
    }

    /** [permissions] asked for under [requestCode] are granted. */
    open fun onPermissionsGranted(requestCode: Int, permissions: List<String>) {}

    /** [permissions] asked for under [requestCode] are refused. */
    open fun onPermissionsDenied(requestCode: Int, permissions: List<String>) {}
}
