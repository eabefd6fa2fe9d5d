// Stand-in for the maker's framework fragment-activity base (not served anywhere).
package com.matrix.framework.ui.activity

import android.support.v4.app.FragmentActivity

open class DarkmagicFragmentActivity : FragmentActivity()
