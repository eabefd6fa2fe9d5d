/*
 * Shows a non-cancelable dialog that either deletes the files of a list of apps or copies each one
 * as an APK into the backup folder, then reports the outcome. show() stores the list, mode,
 * context and callback, and buildDialog() inflates the views and picks the visible section for the
 * mode. Clean mode waits for the clean button, which calls startClean(). Backup mode starts
 * startBackup() at once, and it copies on a background thread. Both paths end in showResult(),
 * which switches the dialog to its result text and finish button on the main thread.
 */
package com.albetix.clean.appmanager.dialog

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.space.clean.R
import com.albetix.clean.appmanager.AppManager
import com.albetix.clean.appmanager.activity.AppManagerActivity
import com.albetix.clean.appmanager.callback.AppDataView
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.EventActions
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.matrix.framework.message.MessageBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.io.Serializable

class ProgressDialog : View.OnClickListener {

    companion object {

        /**
         * Mode values that callers pass to show(); mode is compared against them through the
         * getters.
         */
        private var modeClean = 1

        fun getModeClean() = modeClean

        private var modeBackup = 2

        fun getModeBackup() = modeBackup
    }

    private lateinit var mContext: Context

    private lateinit var mAppList: List<AppManager.AppInfo>

    private var callback: AppDataView? = null

    private var dialog: AlertDialog? = null

    private lateinit var tvTips: TextView

    private lateinit var tvProgress: TextView

    private lateinit var tvName: TextView

    private lateinit var tvBackupPath: TextView

    private lateinit var btnCancel: Button

    private lateinit var btnClean: Button

    private lateinit var btnFinish: Button

    private lateinit var layoutClean: LinearLayout

    private lateinit var layoutProgress: LinearLayout

    private lateinit var progressbar: ProgressBar

    /**
     * -1 matches neither mode, so buildDialog() returns before creating a dialog until show() sets
     * a real mode.
     */
    private var mode = -1

    /**
     * An empty list is ignored, so no state is set and no dialog appears. Each call with a
     * non-empty list replaces the stored state and inflates a new dialog.
     */
    fun show(context: Context, list: List<AppManager.AppInfo>, mode: Int, callback: AppDataView? = null) {

        if (list.isNotEmpty()) {

            this.mAppList = list

            this.mode = mode

            this.mContext = context

            this.callback = callback

            buildDialog()
        }
    }

    /**
     * Must run after show() has set mContext, mAppList and mode, because all later methods read
     * the lateinit views bound here.
     */
    private fun buildDialog() {

        val view = LayoutInflater.from(mContext).inflate(R.layout.ca, null)

        view.layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)

        this.tvTips = view.findViewById(R.id.of)

        this.layoutClean = view.findViewById(R.id.go)

        this.btnCancel = view.findViewById(R.id.az)

        this.btnClean = view.findViewById(R.id.b0)

        this.layoutProgress = view.findViewById(R.id.hh)

        this.tvProgress = view.findViewById(R.id.nw)

        this.tvName = view.findViewById(R.id.nh)

        this.progressbar = view.findViewById(R.id.j8)

        this.tvBackupPath = view.findViewById(R.id.mj)

        this.btnFinish = view.findViewById(R.id.b4)

        // Every optional section starts hidden, and the mode branch below reveals only what that
        // mode needs.
        layoutClean.visibility = View.GONE

        tvTips.visibility = View.GONE

        btnFinish.visibility = View.GONE

        tvBackupPath.visibility = View.GONE

        layoutProgress.visibility = View.GONE

        btnClean.setOnClickListener(this)

        btnCancel.setOnClickListener(this)

        btnFinish.setOnClickListener(this)

        // Clean mode shows a warning with the app count and waits for a button. Backup mode shows
        // the progress area with the bar hidden until the dialog is on screen.
        when (mode) {

            getModeClean() -> {

                layoutClean.visibility = View.VISIBLE

                tvTips.text = mContext.getString(R.string.progress_dialog_clean_warning, mAppList.size.toString())

                tvTips.visibility = View.VISIBLE
            }

            getModeBackup() -> {

                layoutProgress.visibility = View.VISIBLE

                progressbar.visibility = View.GONE
            }

            else -> {
                // An unknown mode leaves the views inflated but never builds or shows a dialog.
                return
            }
        }

        val builder = AlertDialog.Builder(mContext)

        builder.setView(view)

        dialog = builder.create()

        // The dialog can be closed only through the cancel or finish buttons, so the result screen
        // is not skipped while work is running.
        dialog?.setCanceledOnTouchOutside(false)

        dialog?.setCancelable(false)

        dialog?.show()

        // Backup starts here, after show(), so that progress updates go to a visible dialog.
        if (mode == getModeBackup()) {

            progressbar.progress = 0

            progressbar.visibility = View.VISIBLE

            startBackup()
        }
    }

    private fun startClean() {

        EventTracker.track(EventNames.cleanStart)

        // Works only as a flag, going from 0 to 1 on the first successful delete; the count itself
        // comes from deletedList.
        var delete = 0

        // The entries whose files this clean removed; only these are counted and taken off the list.
        val deletedList = ArrayList<AppManager.AppInfo>()

        mAppList.forEach {

            val file = File(it.path)

            // Entries whose file is missing or fails to delete are skipped silently, and the loop
            // goes on to the rest of the list.
            if (file.exists() && file.delete()) {
                deletedList.add(it)
                if (delete == 0) {
                    delete = 1
                }
            }

        }

        // No file was removed at all, so the error result is shown right away and no progress
        // animation runs.
        if (delete == 0) {
            //any error
            showResult(0)
            return
        }

        layoutProgress.visibility = View.VISIBLE

        tvTips.visibility = View.GONE

        tvName.text = mContext.getString(R.string.progress_dialog_progress_tips_clean, mAppList.size.toString())

        val valueAnimator = ValueAnimator.ofInt(0, 100)

        valueAnimator.interpolator = LinearInterpolator()

        // The animation is only visual, because the deletes are already done. Its length scales
        // with the full list rather than with the deleted count; for example, 4 apps gives 4 × 300
        // = 1200 ms.
        valueAnimator.duration = 300 * mAppList.size.toLong()

        valueAnimator.addUpdateListener { animation: ValueAnimator ->

            val progress: Int = animation.animatedValue as Int

            tvProgress.text = "$progress%"

            progressbar.progress = progress

            // The final frame reports the deleted entries to the callback and shows the result.
            // With 5 apps and 3 deleted, the result reads 3.
            if (progress == 100) {

                //update listView
                callback?.onAppsCleaned(deletedList)

                //display result
                showResult(deletedList.size)
            }
        }
        valueAnimator.start()

    }

    private fun startBackup() {

        EventTracker.track(EventNames.backupStart)

        var pathList = ArrayList<String>()

        val backupDir = File(CleanConfig.getBackupPath())

        // If the folder is missing and cannot be created, backup ends with the error result before
        // any thread starts.
        if (!backupDir.exists()) {

            if (!backupDir.mkdirs()) {
                showResult(0)
                return
            }
        }

        // The copies run off the main thread. View updates go through uiThread, or through
        // showResult(), which posts to the main looper.
        doAsync {

            val total = mAppList.size

            for (i in 0..mAppList.size - 1) {

                val item = mAppList[i]

                val appFile = File(item.path)

                // A missing source file stops the whole backup at that item. Copies already made
                // stay on disk, and pathList is never sent.
                if (!appFile.exists()) {
                    //any error
                    showResult(0)
                    return@doAsync
                }

                // The target name is packageName_versionCode.apk, so backing up the same version
                // again overwrites the earlier file.
                val apkFile = File(backupDir, "${item.packageName}_${item.versionCode}.apk")

                pathList.add(apkFile.path)

                uiThread {

                    //update progress
                    val progress = (i.toFloat() / total * 100).toInt()

                    tvProgress.text = "$progress%"

                    progressbar.progress = progress

                    tvName.visibility = View.VISIBLE

                    // mode is always backup on this path, so the clean branch is not reached from
                    // here.
                    when (mode) {
                        getModeBackup() -> {

                            tvName.text = mContext.getString(R.string.progress_dialog_progress_tips_backup, item.label)
                        }

                        getModeClean() -> {

                            tvName.text = mContext.getString(R.string.progress_dialog_progress_tips_clean, item.label)
                        }
                    }
                }

                try {
                    appFile.copyTo(apkFile, true)
                } catch (e: Exception) {
                    // A failed copy, such as one without write access, reports an error.
                    showResult(0)
                    return@doAsync
                }

            }

            // Runs only when every item copied. It sets 100% and sends the list of created APK
            // paths through MessageBus with the back-app action.
            uiThread {

                tvProgress.text = "100%"

                progressbar.progress = 100

                val i = Intent()

                i.putExtra(AppManagerActivity.getPathListKey(), pathList as Serializable)

                i.action = EventActions.getBackAppAction()

                MessageBus.send(i)

            }

            // Keeps the 100% state visible briefly before showResult() replaces it. This sleeps
            // the background thread, not the UI.
            Thread.sleep(300)

            // Reports the full list size, because reaching here means every copy succeeded.
            showResult(mAppList.size)

        }

    }

    /**
     * count below 1 selects the mode's error text. Otherwise the count is shown, and in backup
     * mode the backup folder path is also shown. It can be called from either thread, and the
     * views are touched only on the main thread.
     */
    private fun showResult(count: Int) {

        if (Looper.myLooper() == Looper.getMainLooper()) {

            layoutClean.visibility = View.GONE

            layoutProgress.visibility = View.GONE

            tvTips.visibility = View.VISIBLE

            btnFinish.visibility = View.VISIBLE

            when {
                count < 1 -> {
                    when (mode) {
                        getModeClean() -> {

                            tvTips.text = mContext.getString(R.string.progress_dialog_result_clean_error)
                        }
                        getModeBackup() -> {

                            tvTips.text = mContext.getString(R.string.progress_dialog_result_backup_error)
                        }
                    }
                }
                else -> {
                    when (mode) {
                        getModeClean() -> {

                            tvTips.text = mContext.getString(R.string.progress_dialog_result_clean, count.toString())
                        }
                        getModeBackup() -> {

                            tvTips.text = mContext.getString(R.string.progress_dialog_result_backup, count.toString())

                            tvBackupPath.visibility = View.VISIBLE

                            tvBackupPath.text = mContext.getString(R.string.progress_dialog_result_backup_path, CleanConfig.getBackupPath())

                        }
                    }
                }
            }

        } else {

            // Called from the backup thread, so the same view updates as in the branch above are
            // posted to the main looper.
            Handler(Looper.getMainLooper()).post {

                layoutClean.visibility = View.GONE

                layoutProgress.visibility = View.GONE

                tvTips.visibility = View.VISIBLE

                btnFinish.visibility = View.VISIBLE

                when {
                    count < 1 -> {
                        when (mode) {
                            getModeClean() -> {

                                tvTips.text = mContext.getString(R.string.progress_dialog_result_clean_error)
                            }
                            getModeBackup() -> {

                                tvTips.text = mContext.getString(R.string.progress_dialog_result_backup_error)
                            }
                        }
                    }
                    else -> {
                        when (mode) {
                            getModeClean() -> {

                                tvTips.text = mContext.getString(R.string.progress_dialog_result_clean, count.toString())
                            }
                            getModeBackup() -> {

                                tvTips.text = mContext.getString(R.string.progress_dialog_result_backup, count.toString())

                                tvBackupPath.visibility = View.VISIBLE

                                tvBackupPath.text = mContext.getString(R.string.progress_dialog_result_backup_path, CleanConfig.getBackupPath())

                            }
                        }
                    }
                }

            }
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            // Cancel logs a mode-specific cancel event and closes the dialog. In backup mode, this
            // does not stop the copy thread.
            R.id.az -> {

                if (mode == getModeBackup()) {

                    EventTracker.track(EventNames.backupCancel)

                } else if (mode == getModeClean()) {

                    EventTracker.track(EventNames.cleanCancel)
                }

                dialog?.dismiss()
            }

            // startClean() may already have shown the error result, so hiding the clean buttons
            // afterward does not undo that.
            R.id.b0 -> {

                startClean()

                layoutClean.visibility = View.GONE
            }

            // Finish logs a mode-specific finish event and closes the dialog. The button becomes
            // visible only through showResult().
            R.id.b4 -> {

                if (mode == getModeBackup()) {

                    EventTracker.track(EventNames.backupFinish)

                } else if (mode == getModeClean()) {

                    EventTracker.track(EventNames.cleanFinish)
                }

                dialog?.dismiss()
            }
        }

    }

}
