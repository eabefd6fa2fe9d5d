/*
 * Shows a one-off dialog for a single APK file with its icon, label, formatted modification date
 * and path. It also has a start button, a cancel button and an install section. show stores the
 * file, its group and the callback in fields, then builds and displays the dialog. onClick reads
 * those fields, so show must run before any click arrives. Start hands the file to ProgressDialog
 * in clean mode with the callback, and the install section logs an event by group type and passes
 * the path to AppIntentHelper.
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
import com.albetix.clean.appmanager.callback.AppDataView
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.util.DataFormatter
import java.util.ArrayList

class ApkDialog : View.OnClickListener {
    private lateinit var context: Context
    private lateinit var app: AppManager.AppInfo
    private lateinit var apkGroup: AppManager.AppGroup
    private lateinit var dialog: AlertDialog
    /**
     * Passed on unchanged to ProgressDialog when the start button is pressed. The field is
     * nullable even though show takes a non-null value.
     */
    private var callback: AppDataView? = null


    /**
     * Each call overwrites the stored fields and creates a new dialog, so one instance reflects
     * only the latest file shown.
     */
    fun show(context: Context, app: AppManager.AppInfo, apkGroup: AppManager.AppGroup, callback: AppDataView) {
        this.context = context
        this.app = app
        this.apkGroup = apkGroup
        this.callback = callback
        buildView()
    }

    private fun buildView() {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent, so the layout params are set by hand below.
        val layout = inflater.inflate(R.layout.c0, null)
        layout.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val iconView = layout.findViewById<View>(R.id.dy) as ImageView
        val nameView = layout.findViewById<View>(R.id.m8) as TextView
        val dateView = layout.findViewById<View>(R.id.m7) as TextView
        val pathView = layout.findViewById<View>(R.id.m9) as TextView
        val cancelButton = layout.findViewById<View>(R.id.az) as Button
        val startButton = layout.findViewById<View>(R.id.b1) as Button
        val installSection = layout.findViewById<View>(R.id.gc) as RelativeLayout
        val installText = layout.findViewById<View>(R.id.n7) as TextView
        cancelButton.setOnClickListener(this)
        startButton.setOnClickListener(this)
        installSection.setOnClickListener(this)

        // The group type chooses the install section's text. For any other type the section is
        // hidden, so its click branch cannot fire.
        val type = apkGroup.type
        if (type == AppManager.AppGroup.getInstalledType()) {
            installText.text = context.getText(R.string.apk_dialog_install)
        } else if (type == AppManager.AppGroup.getNotInstalledType()) {
            installText.text = context.getText(R.string.apk_dialog_replace)
        } else {
            installSection.visibility = View.GONE
        }

        iconView.setImageDrawable(app.icon)
        nameView.text = app.label
        // Html.fromHtml parses the formatted resource string, so markup in the resource is
        // rendered as styling around the inserted date.
        dateView.text = Html.fromHtml(
            context.getString(
                R.string.app_dialog_date,
                DataFormatter.formatDate(app.lastModified)
            )
        )
        pathView.text = Html.fromHtml(context.getString(R.string.apk_dialog_path, app.path))
        dialog = AlertDialog.Builder(context)
            .setView(layout)
            .create()
        // Tapping outside closes the dialog without running any click branch.
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.b1) {
            // ProgressDialog takes a list, so the single file is wrapped in a one-item list.
            val apkList = ArrayList<AppManager.AppInfo>()
            apkList.add(app)
            // Dismissed first so that only the progress dialog stays on screen.
            dialog.dismiss()
            ProgressDialog().show(
                context,
                apkList,
                ProgressDialog.getModeClean(),
                callback
            )
        } else if (id == R.id.az) {
            dialog.dismiss()
        } else if (id == R.id.gc) {
            val type = apkGroup.type
            // Only the two known group types log an event, but installation is requested for every
            // type that reaches this branch.
            if (type == AppManager.AppGroup.getInstalledType()) {
                EventTracker.track(EventNames.apkInstallClick)
            } else if (type == AppManager.AppGroup.getNotInstalledType()) {
                EventTracker.track(EventNames.apkReplaceClick)
            }
            AppIntentHelper.factory.create().installApk(app.path)
            dialog.dismiss()
        }
    }
}
