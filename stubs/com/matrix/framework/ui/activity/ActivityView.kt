// Stand-in for the maker's framework view contract (not served anywhere): the screen a presenter
// drives. ActivityCallback and ui.activity.BaseView are this type under other names.
package com.matrix.framework.ui.activity

import android.app.Activity

interface ActivityView {
  val activity: Activity
    get() = this as Activity
}
