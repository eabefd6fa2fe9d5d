/*
 * Shows the big files handed in through the launching intent as a selectable list, labels the
 * delete button with the total size of the selected items, and deletes chosen files. The activity
 * keeps fileList, passes it to BigFileAdapter and calls notifyDataSetChanged after each change to
 * it. A delete click goes to FileDeleter, and its onFilesDeleted callback removes the entries,
 * deletes the files in the background and broadcasts them on MessageBus. Items that arrive on
 * bigFileIgnoreRemoveAction are merged in without duplicate paths and sorted largest first.
 */
package com.albetix.clean.spaceclean.bigfile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.matrix.framework.message.MessageBus
import com.matrix.framework.ui.activity.DarkmagicAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.EventActions
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.clean.engine.model.ScanItem
import org.jetbrains.anko.doAsync
import java.io.File
import java.util.Collections

class BigFileActivity : DarkmagicAppCompatActivity(), View.OnClickListener, BigFileAdapter.Listener, FileDeleter.DeleteListener {
    private var adapter: BigFileAdapter? = null
    private lateinit var rvFileList: RecyclerView
    private lateinit var tvTitle: TextView
    private lateinit var btDel: Button
    private lateinit var imgIgnoreList: ImageView
    private lateinit var layoutBack: LinearLayout
    private lateinit var layoutNoFile: LinearLayout
    private lateinit var layoutContent: LinearLayout
    private lateinit var layoutIgnoreCount: RelativeLayout
    private var fileList = ArrayList<ScanItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.a5)
        // The same function reference is passed to unregister in onDestroy, so the pair must stay
        // matched or the handler stays registered.
        MessageBus.register(EventActions.bigFileIgnoreRemoveAction, ::onReceiveMsg)
        initViews()
        setupList()
    }

    override fun onDestroy() {
        MessageBus.unregister(EventActions.bigFileIgnoreRemoveAction, ::onReceiveMsg)
        super.onDestroy()
    }

    private fun onReceiveMsg(context: Context, intent: Intent) {
        when (intent.action) {
            EventActions.bigFileIgnoreRemoveAction -> {
                val addItemList = intent.getParcelableArrayListExtra<ScanItem>(CleanConfig.bigFileListKey)
                if (addItemList == null || addItemList.size < 1) {
                    return
                }

                addItemList.forEach {
                    // Duplicates are detected by path, and both paths must be non-null or the !!
                    // throws. For example, if fileList holds /a and the message brings /a and /b,
                    // only /b is added.
                    if (fileList.none { itemInList -> itemInList.path!!.contentEquals(it.path!!) }) {
                        // Added items start unselected, so the size shown on the delete button
                        // stays correct without a recalculation.
                        it.isSelected = false
                        fileList.add(it)
                    }
                }

                // The list may have been empty when the screen opened, so the content is shown
                // again whenever items are merged in.
                layoutContent.visibility = View.VISIBLE
                layoutNoFile.visibility = View.GONE
                // Sorting after the merge places each new item by size rather than at the end of
                // the list.
                Collections.sort(fileList, SizeComparator)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun initViews() {
        rvFileList = findViewById(R.id.jm)
        tvTitle = findViewById(R.id.og)
        imgIgnoreList = findViewById(R.id.en)
        imgIgnoreList.visibility = View.VISIBLE

        btDel = findViewById(R.id.b3)
        layoutBack = findViewById(R.id.gg)
        layoutNoFile = findViewById(R.id.hb)
        layoutContent = findViewById(R.id.gp)
        layoutIgnoreCount = findViewById(R.id.gy)

        layoutNoFile.visibility = View.GONE
        layoutIgnoreCount.visibility = View.GONE
        layoutContent.visibility = View.VISIBLE
        btDel.visibility = View.VISIBLE

        btDel.text = getText(R.string.space_btn_del)
        tvTitle.text = getText(R.string.big_files)

        btDel.setOnClickListener(this)
        imgIgnoreList.setOnClickListener(this)
        layoutBack.setOnClickListener(this)
    }

    private fun setupList() {
        fileList = intent.getParcelableArrayListExtra(CleanConfig.bigFileListKey)
        // The adapter is created even with no items, so items taken back from the ignore list
        // are shown.
        rvFileList.layoutManager = LinearLayoutManager(this)
        adapter = BigFileAdapter(this, BigFileAdapter.modeSelect,fileList, this)
        rvFileList.adapter = adapter
        if (fileList.size < 1) {
            layoutNoFile.visibility = View.VISIBLE
            layoutContent.visibility = View.GONE
        }
    }

    override fun onSelectionChanged(list: ArrayList<ScanItem>) {
        // Adds up the sizes of the selected items only. For example, selected items of 3 MB and 2
        // MB give 5 MB, which DataFormatter formats for the label. Zero means nothing is selected,
        // and the button then shows plain text.
        val totalSize = list.filter(ScanItem::isSelected).map { ( it.size )  }.sum()
        if (totalSize == 0L) {
            btDel.text = getString(R.string.space_btn_del)
        } else {
            btDel.text = getString(R.string.space_btn_del_with_size, DataFormatter.formatSize(totalSize))
        }

        // This method is also called after a deletion, so an emptied list switches the screen to
        // the no-file layout.
        if (list.size < 1) {
            layoutNoFile.visibility = View.VISIBLE
            layoutContent.visibility = View.GONE
        } else {
            layoutNoFile.visibility = View.GONE
            layoutContent.visibility = View.VISIBLE
            adapter?.notifyDataSetChanged()
        }
    }

    fun onItemClicked(scanItem: ScanItem) {

    }

    override fun onFilesDeleted(scanItemList: ArrayList<ScanItem>) {
        // An iterator is used so that matched entries can be removed while the loop walks the
        // list. Each entry is compared with every deleted item using ==.
        val iterator = fileList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            scanItemList.forEach { deleteItem ->
                if (deleteItem == item) {
                    // Only the file on disk is deleted in the background. The list entry is
                    // removed at once, so the UI does not wait for the deletion.
                    doAsync {
                        File(item.path).delete()
                    }
                    iterator.remove()
                }
            }
        }
        val intent = Intent()
        intent.putParcelableArrayListExtra(CleanConfig.bigFileListKey, scanItemList)
        intent.action = EventActions.bigFileDelAction
        // Broadcasts the whole list that FileDeleter reported, not only the entries found in
        // fileList.
        MessageBus.send(intent)
        // Recomputes the button label and the empty state from the list after removal.
        onSelectionChanged(fileList)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.gg -> {
                finish()
            }

            R.id.en -> {
                startActivity(Intent(this, BigFileIgnoreActivity::class.java))
                EventTracker.track(EventNames.bigFileIgnoreListClick)
            }

            R.id.b3 -> {
                // FileDeleter is only created when at least one item is selected. Otherwise the
                // click does nothing.
                if (fileList.size >= 1) {
                    val selectedFiles = fileList.filter(ScanItem::isSelected) as ArrayList<ScanItem>
                    if (selectedFiles.size >= 1) {
                        val fileDeleter = FileDeleter(this, this)
                        fileDeleter.requestDelete(selectedFiles)
                        EventTracker.track(EventNames.bigFileDeleteClick)
                    }
                }
            }
        }
    }


    // Orders items by size, largest first.
    object SizeComparator : Comparator<ScanItem?> {
        override fun compare(p0: ScanItem?, p1: ScanItem?): Int {
            // The arguments are compared in reverse order to sort in descending order. For sizes
            // 10 and 20, compare(10, 20) returns 20.compareTo(10) = 1, so 20 comes first. A null
            // item throws.
            return p1!!.size.compareTo(p0!!.size)
        }
    }
}
