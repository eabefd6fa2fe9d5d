/*
 * Shows an AlertDialog describing one scan result and lets the user delete it, ignore it, or
 * expand a list of its child paths. show() stores the context, item, group and adapter in lateinit
 * fields, collects the inflated views into a DialogView, and fills them for the item's category
 * before creating the dialog. onClick reads those same fields, so it only works after show has
 * run. Deleting or ignoring removes the item from the group's list, notifies the adapter and
 * dismisses the dialog.
 */
package com.albetix.clean.clean.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.space.clean.R
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.clean.engine.CleanEngine
import com.albetix.clean.clean.engine.model.ScanCategory
import com.albetix.clean.clean.engine.model.ScanItem
import com.albetix.clean.clean.residual.ScanDbHelper

@SuppressLint("StaticFieldLeak")
internal class CleanItemDialog constructor(private val scanEngine: CleanEngine) : View.OnClickListener {
    private val emptyTag = "junk_empty"
    private val uselessTag = "junk_useless"
    private val tempTag = "junk_temp"
    private val logTag = "junk_log"
    /**
     * These lateinit fields are assigned in show; reading any of them before show throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var dialog: AlertDialog
    private lateinit var childItem: ScanItem
    private lateinit var groupItem: CleanEngine.ResultItem
    private lateinit var adapter: PinExpandableAdapter
    private lateinit var dialogView: DialogView

    /**
     * Builds and displays the dialog for item, which is expected to belong to groupItem.items so
     * that a later delete or ignore can remove it there.
     */
    fun show(context: Context, item: ScanItem, groupItem: CleanEngine.ResultItem, adapter: PinExpandableAdapter) {
        this.context = context
        this.adapter = adapter
        this.childItem = item
        this.groupItem = groupItem
        // Inflating with a null root drops the layout's own params, which is why params are
        // assigned by hand on the next statement.
        val contentView = LayoutInflater.from(context).inflate(R.layout.dc, null)
        contentView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val imgIcon = contentView.findViewById<View>(R.id.el) as ImageView
        val tvItem = contentView.findViewById<View>(R.id.n8) as TextView
        val tvTip = contentView.findViewById<View>(R.id.oe) as TextView
        val tvSize = contentView.findViewById<View>(R.id.o4) as TextView
        val expandView = contentView.findViewById<View>(R.id.io)
        val ignoreView = contentView.findViewById<View>(R.id.dt)
        val tvExpand = contentView.findViewById<View>(R.id.nn) as TextView
        val imgArrow = contentView.findViewById<View>(R.id.e1) as ImageView
        val tvIgnore = contentView.findViewById<View>(R.id.n4) as TextView
        val imgAdd = contentView.findViewById<View>(R.id.em) as ImageView
        val btCancel = contentView.findViewById<View>(R.id.aq) as Button
        val btEnsure = contentView.findViewById<View>(R.id.`as`) as Button
        val pathList = contentView.findViewById<View>(R.id.iv) as RecyclerView
        val tvPath = contentView.findViewById<View>(R.id.nq) as TextView
        // Only the two buttons get this listener here; the expand row and the ignore row get it in
        // bindDialog, and only for the categories that show them.
        btEnsure.setOnClickListener(this)
        btCancel.setOnClickListener(this)
        dialogView = DialogView(
            imgIcon,
            tvItem,
            tvTip,
            tvSize,
            expandView,
            ignoreView,
            tvExpand,
            imgArrow,
            tvIgnore,
            imgAdd,
            btCancel,
            btEnsure,
            pathList,
            tvPath
        )
        // Binding happens before the dialog is created, so the dialog opens with its content
        // already filled.
        bindDialog(dialogView, item)
        dialog = AlertDialog.Builder(context).setView(contentView).create()
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Fills the views according to item.category; any category not listed leaves the views as
     * inflated and shows no expand or ignore row.
     */
    private fun bindDialog(dialogView: DialogView, item: ScanItem) {
        when (item.category) {
            ScanCategory.CATEGORY_JUNK -> {
                if (item.icon != null) {
                    dialogView.imgIcon.setImageDrawable(item.icon)
                } else {
                    dialogView.imgIcon.setImageResource(R.mipmap.b4)
                }
                dialogView.tvItem.text = item.name
                dialogView.tvTip.text = context.getString(R.string.dialog_tip)
                dialogView.tvSize.text =
                    Html.fromHtml(context.getString(R.string.dialog_item_size, DataFormatter.formatSize(item.size)))
                // Posting defers the pivot setup until the arrow has been measured; run
                // immediately, its width and height could still be 0.
                dialogView.imgArrow.post(ArrowResetTask(dialogView))
                dialogView.expandView.visibility = View.VISIBLE
                dialogView.expandView.setOnClickListener(this)
                // If children is null, the expand row is still visible but has no count text and
                // no list adapter.
                item.children?.let {
                    // The child count is passed as text, so an item with 3 children fills the
                    // placeholder with "3".
                    dialogView.tvExpand.text = context.getString(R.string.dialog_junk_contains, kotlin.run {
                        "" + it.size
                    })
                    dialogView.pathList.layoutManager = LinearLayoutManager(context)
                    dialogView.pathList.adapter = ItemAdapter(it)
                }
            }
            // Process items get the ignore row, and tvPath is given the raw path without a
            // visibility change, unlike the residual and APK branches.
            ScanCategory.CATEGORY_PROCESS -> {
                dialogView.tvItem.text = item.name
                dialogView.tvTip.text = context.getString(R.string.dialog_tip)
                dialogView.tvSize.text =
                    Html.fromHtml(context.getString(R.string.dialog_item_size, DataFormatter.formatSize(item.size)))
                dialogView.tvIgnore.text = context.getString(R.string.add_ignore)
                dialogView.imgAdd.setImageResource(R.mipmap.k)
                dialogView.ignoreView.visibility = View.VISIBLE
                dialogView.ignoreView.setOnClickListener(this)
                dialogView.tvPath.text = item.path
                if (item.icon != null) {
                    dialogView.imgIcon.setImageDrawable(item.icon)
                } else {
                    dialogView.imgIcon.setImageResource(R.mipmap.a3)
                }
            }
            // Residual items always use this fixed icon, even when item.icon is set, and their tip
            // includes the item name.
            ScanCategory.CATEGORY_RESIDUAL -> {
                dialogView.imgIcon.setImageResource(R.mipmap.b4)
                dialogView.tvItem.text = item.name
                dialogView.tvTip.text = Html.fromHtml(context.getString(R.string.delete_residual_tip, item.name))
                dialogView.tvSize.text =
                    Html.fromHtml(context.getString(R.string.dialog_item_size, DataFormatter.formatSize(item.size)))
                dialogView.tvPath.visibility = View.VISIBLE
                dialogView.tvPath.text = Html.fromHtml(context.getString(R.string.dialog_item_path, item.path))
            }
            ScanCategory.CATEGORY_APK -> {
                dialogView.tvItem.text = item.name
                dialogView.tvTip.text = context.getString(R.string.dialog_tip)
                dialogView.tvSize.text =
                    Html.fromHtml(context.getString(R.string.dialog_item_size, DataFormatter.formatSize(item.size)))
                dialogView.tvPath.visibility = View.VISIBLE
                dialogView.tvPath.text = Html.fromHtml(context.getString(R.string.dialog_item_path, item.path))
                if (item.icon != null) {
                    dialogView.imgIcon.setImageDrawable(item.icon)
                } else {
                    dialogView.imgIcon.setImageResource(R.mipmap.a3)
                }
            }
            else -> {}
        }
    }

    // Centers the arrow's pivot once it is laid out so that it rotates in place.
    private class ArrowResetTask internal constructor(private val dialogView: DialogView) : Runnable {
        /**
         * Integer division runs before the float conversion, so a 25-pixel-wide arrow gets pivotX
         * 12.0.
         */
        override fun run() {
            dialogView.imgArrow.pivotX = (dialogView.imgArrow.width / 2).toFloat()
            dialogView.imgArrow.pivotY = (dialogView.imgArrow.height / 2).toFloat()
            dialogView.imgArrow.setImageResource(R.mipmap.c)
        }
    }

    class PathViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        internal var pathText: TextView = view.findViewById<View>(R.id.nq) as TextView
    }

    /**
     * Holds the children list passed in by reference, so the row count follows that list's size.
     */
    class ItemAdapter internal constructor(private var items: ArrayList<ScanItem>) :
        RecyclerView.Adapter<PathViewHolder>() {
        /**
         * Binds the path of one child item.
         */
        override fun onBindViewHolder(holder: PathViewHolder, position: Int) {
            holder.pathText.text = items[position].path
        }

        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): PathViewHolder {
            // The inflater comes from CleanBooster.context; group is passed with attachToRoot false
            // so the row gets its layout params.
            val view = LayoutInflater.from(CleanBooster.context).inflate(R.layout.d7, group, false)
            return PathViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    /**
     * Dispatches on the clicked view's id: ignore row, confirm button, cancel button, or expand
     * row.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.dt -> {
                val scanDb = ScanDbHelper.companion.instance
                // Records the ignore in the scan database, keyed by the item's description, which
                // must be non-null here or !! throws.
                scanDb.updateIgnore(childItem.description!!, true, 0L)
                // Removing from the group before notifying keeps the adapter's next refresh
                // consistent with the remaining items.
                groupItem.items.remove(childItem)
                // The ignore path passes true here, while the delete path passes false.
                adapter.notifyItemSelected(true, childItem)
                adapter.notifyDataSetChanged()
                dialog.dismiss()
            }
            R.id.`as` -> {
                // The engine deletes the item first; the item is then dropped from its group and
                // the list is refreshed the same way as for ignore.
                scanEngine.deleteItem(childItem)
                groupItem.items.remove(childItem)
                adapter.notifyItemSelected(false, childItem)
                adapter.notifyDataSetChanged()
                dialog.dismiss()
            }
            R.id.aq -> {
                dialog.dismiss()
            }
            R.id.io -> {
                // The first state depends on the layout's initial visibility for the list; while
                // it is GONE, a click expands it and turns the arrow by 180 degrees.
                if (dialogView.pathList.visibility == View.GONE) {
                    dialogView.imgArrow.rotation = 180f
                    dialogView.imgArrow.setImageResource(R.mipmap.c)
                    dialogView.pathList.visibility = View.VISIBLE
                } else {
                    dialogView.imgArrow.rotation = 0f
                    dialogView.imgArrow.setImageResource(R.mipmap.c)
                    dialogView.pathList.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Groups the dialog's views so bindDialog and onClick can reach them through one field; the
     * two buttons are kept private because only show uses them.
     */
    data class DialogView constructor(
        val imgIcon: ImageView,
        val tvItem: TextView,
        val tvTip: TextView,
        val tvSize: TextView,
        val expandView: View,
        val ignoreView: View,
        val tvExpand: TextView,
        val imgArrow: ImageView,
        val tvIgnore: TextView,
        val imgAdd: ImageView,
        private val btCancel: Button,
        private val btEnsure: Button,
        val pathList: RecyclerView,
        val tvPath: TextView
    )
}
