/*
 * Copies a check box's state into its AppInfo on click; CheckBox has already toggled itself when
 * onClick runs.
 */
package com.albetix.clean.appmanager.adapter

import android.view.View
import com.albetix.clean.appmanager.AppManager.AppInfo

class CheckClickListener(
    private val appInfo: AppInfo,
    private val holder: AppListAdapter.AppViewHolder): View.OnClickListener {

    override fun onClick(v: View?) {
        appInfo.isChecked = holder.checkBox.isChecked
    }

}
