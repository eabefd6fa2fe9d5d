// Stub: stands in for the framework's MVP view contract (com.matrix.framework.ui.base.BaseView):
// a view is backed by an android.app.Fragment.
package com.matrix.framework.ui.base

import android.app.Fragment

interface BaseView {
    /** The fragment that shows this view; presenters use it for its activity and for permissions. */
    fun getFragment(): Fragment
}
