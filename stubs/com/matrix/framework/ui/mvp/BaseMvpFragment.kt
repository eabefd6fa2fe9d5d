// Stub: stands in for the framework's MVP fragment base (com.matrix.framework.ui.mvp.BaseMvpFragment):
// an android.app.Fragment that creates its presenter once, drives its lifecycle and forwards
// permission results to it.
package com.matrix.framework.ui.mvp

import android.app.Fragment
import android.os.Bundle
import com.matrix.framework.ui.base.BasePresenter
import com.matrix.framework.ui.base.BaseView

abstract class BaseMvpFragment<P : BasePresenter<*>> : Fragment(), BaseView {

    /** The presenter from getPresenter(), between onCreate and onDestroy. */
    private var presenterInstance: P? = null

    /** Builds this fragment's presenter; called once, in onCreate. */
    abstract fun getPresenter(): P

    override fun getFragment(): Fragment = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val presenter = getPresenter()
        presenterInstance = presenter
        presenter.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        presenterInstance?.onDestroy()
        presenterInstance = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        presenterInstance?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /** Runs [block] on the presenter; does nothing before onCreate or after onDestroy. */
    fun withPresenter(block: P.() -> Unit) {
        presenterInstance?.block()
    }
}
