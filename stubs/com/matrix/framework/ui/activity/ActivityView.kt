// Stand-in for the maker's framework view contract (not served anywhere): the screen a presenter
// drives.
package com.matrix.framework.ui.activity

import android.app.Activity

interface ActivityView {
  val activity: Activity
    get() = this as Activity
}
