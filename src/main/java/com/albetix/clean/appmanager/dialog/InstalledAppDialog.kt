/*
 * Shows a detail dialog for one installed app with its icon, label, version, formatted size and
 * modification date. It offers four actions: app settings, uninstall, backup and cancel. show
 * stores the context and app, then builds and displays the dialog. onClick depends on those fields
 * and on the dialog field, so show must come first. Settings and uninstall go through
 * AppIntentHelper by package name, and backup hands the app to ProgressDialog in backup mode
 * without a callback.
 */
package com.albetix.clean.appmanager.dialog

import android.app.AlertDialog
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.space.clean.R
import com.albetix.clean.appmanager.AppManager
import com.albetix.clean.appmanager.action.AppIntentHelper
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.util.DataFormatter
import java.util.ArrayList

class InstalledAppDialog : View.OnClickListener {

    private lateinit var context: Context
    private lateinit var app: AppManager.AppInfo
    private lateinit var dialog: AlertDialog

    /**
     * Calling show again on the same instance replaces the stored app and dialog, so clicks then
     * act on the latest one.
     */
    fun show(context: Context, app: AppManager.AppInfo) {
        this.context = context
        this.app = app
        buildView()
    }

    private fun buildView() {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent, so the layout params are set by hand below.
        val layout = inflater.inflate(R.layout.c1, null)
        layout.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val iconView = layout.findViewById<View>(R.id.dz) as ImageView
        val nameView = layout.findViewById<View>(R.id.mf) as TextView
        val versionView = layout.findViewById<View>(R.id.mh) as TextView
        val sizeView = layout.findViewById<View>(R.id.mg) as TextView
        val dateView = layout.findViewById<View>(R.id.mc) as TextView
        val backupSection = layout.findViewById<View>(R.id.ge) as RelativeLayout
        val detailSection = layout.findViewById<View>(R.id.gf) as RelativeLayout
        val cancelButton = layout.findViewById<View>(R.id.az) as Button
        val uninstallButton = layout.findViewById<View>(R.id.ba) as Button

        cancelButton.setOnClickListener(this)
        uninstallButton.setOnClickListener(this)
        detailSection.setOnClickListener(this)
        backupSection.setOnClickListener(this)

        iconView.setImageDrawable(app.icon)
        nameView.text = app.label
        // Each text comes from a format resource parsed by Html.fromHtml, so markup in the
        // resource renders as styling around the inserted value.
        versionView.text =
            Html.fromHtml(context.getString(R.string.app_dialog_version, app.versionName))
        sizeView.text = Html.fromHtml(
            context.getString(
                R.string.app_dialog_size,
                DataFormatter.formatSize(app.size)
            )
        )
        dateView.text = Html.fromHtml(
            context.getString(
                R.string.app_dialog_date,
                DataFormatter.formatDate(app.lastModified)
            )
        )

        dialog = AlertDialog.Builder(context)
            .setView(layout)
            .create()
        // Tapping outside closes the dialog without logging the cancel event.
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    override fun onClick(v: View?) {
        val id = v?.id
        // Every branch dismisses the dialog, and the uninstall and cancel branches log an event
        // first.
        if (id == R.id.gf) {
            AppIntentHelper.factory.create().openAppSettings(context, app.packageName)
            dialog.dismiss()
        } else if (id == R.id.ba) {
            EventTracker.track(EventNames.uninstallClick)
            AppIntentHelper.factory.create().uninstallApp(app.packageName)
            dialog.dismiss()
        } else if (id == R.id.az) {
            EventTracker.track(EventNames.installedCancelClick)
            dialog.dismiss()
        } else if (id == R.id.ge) {
            // ProgressDialog takes a list, so the app is wrapped in a one-item list. Dismissing
            // first leaves only the progress dialog on screen.
            val appList = ArrayList<AppManager.AppInfo>()
            appList.add(app)
            dialog.dismiss()
            // Uses the overload without a callback, so nothing is notified when the backup
            // finishes.
            ProgressDialog().show(
                context,
                appList,
                ProgressDialog.getModeBackup()
            )
        }
    }
}
