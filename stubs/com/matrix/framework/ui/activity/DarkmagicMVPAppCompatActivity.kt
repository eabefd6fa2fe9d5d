// Stand-in for the maker's framework MVP activity base (not served anywhere): creates its
// presenter once, keeps it, and hands it the activity's lifecycle and Back.
package com.matrix.framework.ui.activity

import android.os.Bundle

abstract class DarkmagicMVPAppCompatActivity<P : ActivityPresenter<*>> : DarkmagicAppCompatActivity() {

  private var presenter: P? = null

  protected abstract fun createPresenter(): P

  open fun getPresenter(): P = presenter ?: createPresenter().also { presenter = it }

  /** The block sees the presenter both as receiver and as `it`. */
  fun withPresenter(block: P.(P) -> Unit) {
    val p = getPresenter()
    p.block(p)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    getPresenter().onCreate(savedInstanceState)
  }

  override fun onStart() {
    super.onStart()
    getPresenter().onStart()
  }

  override fun onResume() {
    super.onResume()
    getPresenter().onResume()
  }

  override fun onPause() {
    getPresenter().onPause()
    super.onPause()
  }

  override fun onStop() {
    getPresenter().onStop()
    super.onStop()
  }

  override fun onDestroy() {
    getPresenter().onDestroy()
    super.onDestroy()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    val granted = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) == android.content.pm.PackageManager.PERMISSION_GRANTED }
    if (granted.isNotEmpty()) getPresenter().onPermissionsGranted(requestCode, granted)
    if (granted.size < permissions.size) getPresenter().onPermissionsDenied(requestCode, permissions.filter { it !in granted })
  }

  override fun onBackPressed() {
    getPresenter().onBackPressed()
  }
}
