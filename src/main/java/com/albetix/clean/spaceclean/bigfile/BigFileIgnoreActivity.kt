/*
 * Shows the paths on the big-file ignore list and lets the user take entries off it. onCreate
 * binds the views. loadIgnoredFiles then reads BigFileRepository on a background thread, keeps
 * only files still on disk with a fresh size, and on the main thread hands the list to a
 * BigFileAdapter in delete mode. The activity and the adapter share one items list. The adapter
 * removes rows from it and calls onSelectionChanged, which updates the count, switches to the
 * empty layout when nothing is left, and otherwise refreshes the RecyclerView.
 */
package com.albetix.clean.spaceclean.bigfile

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.matrix.framework.ui.activity.DarkmagicAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.clean.engine.model.ScanItem
import com.albetix.clean.spaceclean.bigfile.data.BigFileRepository
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.util.Collections
import java.util.Comparator

class BigFileIgnoreActivity : DarkmagicAppCompatActivity(),BigFileAdapter.Listener {

    private lateinit var  rvFileList:RecyclerView
    private lateinit var  tvTitle:TextView
    private lateinit var  btDel:Button
    private lateinit var  imgIgnoreList:ImageView
    private lateinit var  layoutBack:LinearLayout
    private lateinit var  layoutIgnoreCount:RelativeLayout
    private lateinit var  tvCount:TextView
    /**
     * items stays null until the background block in loadIgnoredFiles assigns it. adapter stays
     * null when that list turns out empty.
     */
    private  var items:ArrayList<ScanItem>? = null
    private  var adapter:BigFileAdapter? = null
    private lateinit var layoutNoFile:LinearLayout
    private lateinit var  layoutContent:LinearLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.a5)

        initViews()

        loadIgnoredFiles()

    }



    private fun initViews() {

        rvFileList = findViewById<View>(R.id.jm) as RecyclerView
        tvTitle = findViewById<View>(R.id.og) as TextView
        btDel = findViewById<View>(R.id.b3) as Button
        imgIgnoreList = findViewById<View>(R.id.en) as ImageView
        layoutBack = findViewById<View>(R.id.gg) as LinearLayout
        layoutIgnoreCount = findViewById<View>(R.id.gy) as RelativeLayout
        tvCount = findViewById<View>(R.id.mq) as TextView
        layoutNoFile = findViewById<View>(R.id.hb) as LinearLayout
        layoutContent = findViewById<View>(R.id.gp) as LinearLayout

        // The screen starts on the content layout with the count row shown and the delete button
        // and ignore-list icon hidden.
        layoutNoFile.visibility = View.GONE
        layoutContent.visibility = View.VISIBLE
        imgIgnoreList.visibility = View.GONE
        layoutIgnoreCount.visibility = View.VISIBLE
        btDel.visibility = View.GONE

        tvTitle.text = getText(R.string.big_files_ignore)

        layoutBack.setOnClickListener({
            finish()
        })

    }

    private fun loadIgnoredFiles() {
        doAsync {

            var ignoreList = BigFileRepository.instance.scanResults

            // items is assigned off the main thread and only read on it after uiThread runs.
            items = ArrayList<ScanItem>()

            ignoreList.iterator().forEach({

                val file = File(it.path)
                // Paths whose file no longer exists are dropped from the repository's ignore list
                // and not listed.
                if (!file.exists()) {
                    BigFileRepository.instance.removeIgnoredPath(it.path!!)
                    return@forEach
                }
                // The size is read from the file now rather than taken from the stored value, so
                // sorting and size labels match what is on disk.
                it.size = file.length()
                items?.add(it)

            })

            uiThread {

                setupRecyclerView()
                tvCount.text = getString(R.string.files_count, items?.size.toString())

            }


        }
    }

    private fun setupRecyclerView() {
        // For an empty list this returns before any adapter is created, so only the no-file layout
        // shows.
        if(items == null || items!!.size<1){

            layoutNoFile.visibility = View.VISIBLE
            layoutContent.visibility = View.GONE
            return
        }

        Collections.sort(items, SizeDescComparator)

        rvFileList.setLayoutManager(LinearLayoutManager(this))
        adapter = BigFileAdapter(this, BigFileAdapter.modeDelete, items!!, this)
        rvFileList.setAdapter(adapter)

    }


    private object SizeDescComparator : Comparator<ScanItem> {
        override fun compare(s: ScanItem?, s1: ScanItem?): Int {
            // The arguments are swapped to sort largest first. For sizes 5 and 9, compare(5-item,
            // 9-item) returns Long.compare(9, 5) = 1, which puts the 9 ahead.
            return java.lang.Long.compare(s1!!.size, s!!.size)
        }
    }

    override fun onSelectionChanged(list: ArrayList<ScanItem>) {

        // Update the delete button label with the selected size

        val selectedItemSize = list.filter({it.isSelected}).map({it.size}).sum()

        if (selectedItemSize == 0L) {
            btDel.text = getString(R.string.space_btn_remove)
        } else {
            btDel.text = getString(R.string.space_btn_remove_with_size, DataFormatter.formatSize(selectedItemSize))
        }

        // Update the file count

        tvCount.text = getString(R.string.files_count, list.size.toString())

        // When the list empties, the content is hidden instead of refreshed, so
        // notifyDataSetChanged is skipped.
        if(list.size<1){
            layoutNoFile.visibility = View.VISIBLE
            layoutContent.visibility = View.GONE
        }else{

            layoutNoFile.visibility = View.GONE
            layoutContent.visibility = View.VISIBLE

            adapter?.notifyDataSetChanged()

        }
    }



}
