/*
 * Shows and hides the soft keyboard through the system InputMethodManager, looked up afresh from
 * the application context on every call. toggleKeyboard flips the current keyboard state.
 * hideKeyboard acts only when the activity's window is not set to the hidden soft input state and
 * some view holds focus. Instances come from Factory.create.
 */
package com.albetix.clean.appmanager.action

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.albetix.clean.base.CleanBooster

class InputMethodHelper {

  private fun inputMethodManager() = CleanBooster.context
      .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

  fun toggleKeyboard() {
    inputMethodManager().toggleSoftInput(
        0, InputMethodManager.HIDE_NOT_ALWAYS)
  }

  fun hideKeyboard(activity: Activity) {
    val inputMethodManager = inputMethodManager()
    val window = activity.window

    if (window.attributes.softInputMode !=
        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
      val currentFocusedView = activity.currentFocus
      // The window token comes from the focused view, so with no focus nothing is hidden.
      if (currentFocusedView != null) {
        inputMethodManager.hideSoftInputFromWindow(currentFocusedView.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS)
      }
    }
  }

  companion object Factory {

    fun create() = InputMethodHelper()
  }
}
