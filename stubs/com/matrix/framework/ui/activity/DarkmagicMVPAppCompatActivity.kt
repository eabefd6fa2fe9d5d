// Stand-in for the maker's framework MVP activity base (not served anywhere): creates its
// presenter once, keeps it, and hands it the activity's create, resume, destroy and Back.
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

  override fun onResume() {
    super.onResume()
    getPresenter().onResume()
  }

  override fun onDestroy() {
    getPresenter().onDestroy()
    super.onDestroy()
  }

  override fun onBackPressed() {
    getPresenter().onBackPressed()
  }
}
