/*
 * Shows a dialog for one scanned memory item and lets the user ignore it, remove it or cancel.
 * show() stores the position, item and adapter in fields, inflates the layout, gathers its views
 * into a DialogView, fills them in bindDialogView and opens the dialog. The same instance handles
 * clicks on the ignore row and both buttons, and onClick reads the stored position and adapter.
 * show() must therefore run first, or the lateinit fields throw on access.
 */
package com.albetix.clean.boost.memory

import android.app.AlertDialog
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.space.clean.R
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.boost.memory.adapter.BoostItemAdapter
import com.albetix.clean.clean.engine.model.ScanItem

class MemoryItemDialog : View.OnClickListener {
	private lateinit var context: Context
	/**
	 * Stays -1 until show() sets the item's index in the adapter.
	 */
	private var position = -1
	private lateinit var scanItem: ScanItem
	private lateinit var adapter: BoostItemAdapter
	private lateinit var dialog: AlertDialog
	private lateinit var dialogView: DialogView
	fun show(context: Context, position: Int, scanItem: ScanItem, adapter: BoostItemAdapter) {
		this.context = context
		this.position = position
		this.scanItem = scanItem
		this.adapter = adapter
		val view = LayoutInflater.from(context).inflate(R.layout.dc, null)
		// Inflating with a null parent keeps no layout params from the XML, so width and height
		// are set here.
		view.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
		val itemIcon = view.findViewById<ImageView>(R.id.el)
		val name = view.findViewById<TextView>(R.id.n8)
		val tip = view.findViewById<TextView>(R.id.oe)
		val size = view.findViewById<TextView>(R.id.o4)
		val ignoreItem = view.findViewById<View>(R.id.dt)
		val expandText = view.findViewById<TextView>(R.id.nn)
		val expandIcon = view.findViewById<ImageView>(R.id.e1)
		val ignoreText = view.findViewById<TextView>(R.id.n4)
		val ignoreIcon = view.findViewById<ImageView>(R.id.em)
		val cancelButton = view.findViewById<Button>(R.id.aq)
		val ensureButton = view.findViewById<Button>(R.id.`as`)
		val pathList = view.findViewById<RecyclerView>(R.id.iv)
		val pathText = view.findViewById<TextView>(R.id.nq)
		dialogView = DialogView(itemIcon, name, tip, size, ignoreItem, expandText, expandIcon, ignoreText, ignoreIcon, cancelButton, ensureButton, pathList, pathText)
		bindDialogView(dialogView, scanItem)
		dialog = AlertDialog.Builder(context).setView(view).create()
		// Tapping outside only dismisses the dialog and leaves the adapter unchanged.
		dialog.setCanceledOnTouchOutside(true)
		dialog.show()
	}

	private fun bindDialogView(dialogView: DialogView, item: ScanItem) {
		// The default icon goes first and is replaced below when the item carries its own
		// drawable.
		dialogView.imgIcon.setImageResource(R.mipmap.a1)
		dialogView.tvItem.text = item.name
		dialogView.tvTip.text = context.getString(R.string.dialog_tip)
		// Html.fromHtml renders markup in the string, with DataFormatter's formatted size filled
		// into the resource's argument.
		dialogView.tvSize.text = Html.fromHtml(context.getString(R.string.dialog_item_size, DataFormatter.formatSize(item.size)))
		dialogView.tvIgnore.text = context.getString(R.string.add_ignore)
		dialogView.imgAdd.setImageResource(R.mipmap.k)
		dialogView.ignoreView.visibility = View.VISIBLE
		// This dialog is the listener for all three views, and onClick tells them apart by view
		// id.
		dialogView.ignoreView.setOnClickListener(this)
		dialogView.btEnsure.setOnClickListener(this)
		dialogView.btCancel.setOnClickListener(this)
		dialogView.tvPath.text = item.path
		if (item.icon != null) {
			dialogView.imgIcon.setImageDrawable(item.icon)
		}
	}

	/**
	 * Holder for the views found in show(), passed to bindDialogView.
	 */
	data class DialogView(val imgIcon: ImageView,
	                      val tvItem: TextView,
	                      val tvTip: TextView,
	                      val tvSize: TextView,
	                      val ignoreView: View,
	                      val tvExpand: TextView,
	                      val imgArrow: ImageView,
	                      val tvIgnore: TextView,
	                      val imgAdd: ImageView,
	                      val btCancel: Button,
	                      val btEnsure: Button,
	                      val pathList: RecyclerView,
	                      val tvPath: TextView)

	override fun onClick(view: View?) {
		/**
		 * Because view is nullable, a null view or any other id matches no branch, and nothing
		 * happens.
		 */
		when (view?.id) {
			R.id.dt -> {
				// This uses the position captured in show(), and each action calls the adapter
				// before dismissing.
				adapter.ignoreItem(position)
				dialog.dismiss()
			}
			R.id.`as` -> {
				adapter.removeItem(position)
				dialog.dismiss()
			}
			R.id.aq -> {
				dialog.dismiss()
			}

		}
	}
}
