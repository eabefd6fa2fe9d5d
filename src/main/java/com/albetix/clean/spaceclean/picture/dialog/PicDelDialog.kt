/*
 * Shows a confirmation dialog for a list of pictures and, when the user confirms, deletes each
 * picture's MediaStore image row on a background thread. show stores the context, list and
 * listener in fields and then builds the dialog from createView. The click handler reads those
 * same fields later, so show must run first. The listener gets one callback per picture and then a
 * final callback on the UI thread, after which the dialog is dismissed. The companion object
 * supplies one shared instance, so each show call replaces the previous call's state.
 */
package com.albetix.clean.spaceclean.picture.dialog

import android.app.AlertDialog
import android.content.Context
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.albetix.clean.spaceclean.picture.Picture
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File

class PicDelDialog : View.OnClickListener {

    private var dialog: AlertDialog? = null

    private lateinit var mContext: Context
    private lateinit var mList: ArrayList<Picture>

    fun show(context: Context, list: ArrayList<Picture>, listener: Listener) {
        // An empty list shows no dialog and leaves the earlier list, context and listener in
        // place.
        if (list.size < 1) {
            return
        }
        mList = list
        this.mContext = context
        this.listener = listener

        dialog = AlertDialog.Builder(this.mContext)
                .setView(createView()).create()

        // Touching outside does not close the dialog, so only the two buttons end it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    private var listener: Listener? = null

    interface Listener {
        fun onPicturesDeleted(pictures: ArrayList<Picture>)
        fun onPictureDeleted(picture: Picture)
    }

    private fun createView(): View {
        val contentView = LayoutInflater.from(mContext).inflate(com.space.clean.R.layout.c5, null)
        contentView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        val title = contentView.findViewById(com.space.clean.R.id.mt) as TextView
        val btnCancel = contentView.findViewById(com.space.clean.R.id.az) as Button
        val btnSure = contentView.findViewById(com.space.clean.R.id.b3) as Button

        // The count is passed as text, so a list of 4 pictures fills the string with "4".
        title.text = mContext.getString(com.space.clean.R.string.photo_del_count, mList.size.toString())

        btnCancel.setOnClickListener(this)
        btnSure.setOnClickListener(this)
        return contentView
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.space.clean.R.id.b3 -> {
                // Deletes in the background and reports each result back on the UI thread
                doAsync {
                    // Each picture's callback is queued after its row deletion, so
                    // onPictureDeleted fires in list order, and the final callback and dismiss are
                    // queued after all of them.
                    mList.forEach { pic ->
                        deleteFromMediaStore(pic.filePath)
                        uiThread {
                            listener?.onPictureDeleted(pic)
                        }
                    }

                    uiThread {
                        listener?.onPicturesDeleted(mList)
                        dialog?.dismiss()
                    }
                }
            }

            com.space.clean.R.id.az -> dialog?.dismiss()
        }
    }

    private fun deleteFromMediaStore(path: String) {
        // A path whose file no longer exists skips the row deletion but is still reported through
        // onPictureDeleted.
        if (File(path).exists()) {
            deleteMediaStoreRow(path)
        }
    }

    private fun deleteMediaStoreRow(path: String) {
        // Only rows whose DATA column equals the full path exactly are removed.
        mContext.contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "= ?", arrayOf(path))
    }

    companion object {
        /**
         * Created on first access under a lock, so every caller shares this one object and its
         * fields.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PicDelDialog()
        }
    }
}
