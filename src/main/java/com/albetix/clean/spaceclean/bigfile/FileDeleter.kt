/*
 * Each request builds and shows a platform AlertDialog on the given context. Only the positive
 * button reaches the listener; cancelling leaves the list and the files untouched.
 */
package com.albetix.clean.spaceclean.bigfile

import android.app.AlertDialog
import android.content.Context
import com.space.clean.R
import com.albetix.clean.clean.engine.model.ScanItem

/**
 * Asks before big files leave the list. requestDelete confirms deleting the checked files and
 * hands them to onFilesDeleted; requestIgnore confirms putting one file on the ignore list and
 * hands it to ignoreItem. The listener does the work.
 */
class FileDeleter(private val context: Context, private val listener: DeleteListener) {

    /**
     * Every method has an empty default body, so an implementer overrides only what it needs. This
     * class never calls deleteItems.
     */
    interface DeleteListener {
        fun onFilesDeleted(scanItemList: ArrayList<ScanItem>) {}
        fun ignoreItem(scanItem: ScanItem) {}
        fun deleteItems(scanItemList: ArrayList<ScanItem>) {}
    }

    fun requestDelete(list: ArrayList<ScanItem>) {
        // The count is passed to the message as a string, for example "3" for three checked files.
        // The same list object is handed on when the user confirms.
        AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.big_file_del_confirm, list.size.toString()))
                .setPositiveButton(R.string.space_btn_del) { _, _ -> listener.onFilesDeleted(list) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    fun requestIgnore(scanItem: ScanItem) {
        AlertDialog.Builder(context)
                .setTitle(scanItem.name)
                .setMessage(R.string.big_file_ignore_confirm)
                .setPositiveButton(R.string.big_file_ignore_btn) { _, _ -> listener.ignoreItem(scanItem) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }
}
