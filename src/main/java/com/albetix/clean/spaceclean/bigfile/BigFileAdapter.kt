/*
 * Backs a RecyclerView of large-file ScanItems in one of two modes fixed at construction. In
 * select mode each row has a checkbox that toggles isSelected, and a row click hands the item to a
 * FileDeleter, which calls back into ignoreItem or deleteItems. In delete mode each row has an
 * icon that takes the item off the repository's ignore list. Every path that removes items or
 * changes a selection ends with listener.onSelectionChanged on the whole list, and the adapter
 * never notifies RecyclerView itself, so the listener must refresh the view. Removals are
 * broadcast through MessageBus as Intents carrying the affected items under
 * CleanConfig.bigFileListKey.
 */
package com.albetix.clean.spaceclean.bigfile

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.matrix.framework.message.MessageBus
import com.space.clean.R
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.EventActions
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.base.util.FileUtils
import com.albetix.clean.clean.engine.model.ScanItem
import com.albetix.clean.spaceclean.bigfile.data.BigFileRepository
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File

/**
 * items is changed in place, so a caller that passes its own list sees every removal. A mode other
 * than modeSelect or modeDelete leaves the checkbox, the icon and their click listeners as a
 * previous bind left them.
 */
class BigFileAdapter(val context: Context, private val mode: Int, val items: ArrayList<ScanItem>, val listener: Listener)
    : RecyclerView.Adapter<BigFileAdapter.ViewHolder>(), FileDeleter.DeleteListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.br, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val scanItem = items[position]

        // Listeners are set again on every bind because holders are recycled, and each lambda
        // captures this position's scanItem rather than a holder's earlier item.
        if (mode == modeSelect) {
            holder.checkBox.visibility = View.VISIBLE
            holder.iconView.visibility = View.GONE

            // Passing this as the DeleteListener makes FileDeleter call back into ignoreItem or
            // deleteItems.
            holder.container.setOnClickListener({ FileDeleter(context, this).requestIgnore(scanItem) })

            holder.checkBox.setOnClickListener {
                scanItem.isSelected = holder.checkBox.isChecked
                listener.onSelectionChanged(items)
            }

            // A programmatic isChecked does not fire the OnClickListener set above, so a recycled
            // holder never writes its old state into scanItem.
            holder.checkBox.isChecked = scanItem.isSelected
        } else if (mode == modeDelete) {
            holder.checkBox.visibility = View.GONE
            holder.iconView.visibility = View.VISIBLE

            holder.iconView.setOnClickListener {

                doAsync{

                    // The repository update runs off the main thread. The row leaves items and
                    // the listener is told afterwards on the main thread.
                    BigFileRepository.instance.removeIgnoredPath(scanItem.path!!)

                    // A one-item list, because the broadcast extra is a parcelable ArrayList.
                    var list = java.util.ArrayList<ScanItem>()
                    list.add(scanItem)

                    uiThread {
                        // The removal happens on the main thread, where RecyclerView reads items.
                        // Only the listener call below lets the view catch up.
                        items.remove(scanItem)
                        if(list.size>0) {

                            val intent: Intent = Intent()

                            intent.putParcelableArrayListExtra(CleanConfig.bigFileListKey, list)
                            intent.action = EventActions.bigFileIgnoreRemoveAction

                            MessageBus.send(intent)

                        }

                        listener.onSelectionChanged(items)
                    }
                }


            }
        }

        val file = File(scanItem.path)

        // The checks are tried in this order and the first match wins. A file that matches none of
        // them gets the default icon.
        if (FileUtils.isDocument(file)) {
            holder.thumbnail.setImageResource(R.mipmap.ae)
        } else if (FileUtils.isLog(file)) {
            holder.thumbnail.setImageResource(R.mipmap.b6)
        } else if (FileUtils.isMusic(file)) {
            holder.thumbnail.setImageResource(R.mipmap.b9)
        } else if (FileUtils.isVideo(file)) {
            holder.thumbnail.setImageResource(R.mipmap.c0)
        } else {
            holder.thumbnail.setImageResource(R.mipmap.by)
        }

        holder.titleText.text = scanItem.name
        holder.sizeText.text = DataFormatter.formatSize(scanItem.size)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The deletion is broadcast and the row removed right away. The path is put on the ignore list
     * later on a background thread.
     */
    override fun ignoreItem(scanItem: ScanItem) {
        var list = java.util.ArrayList<ScanItem>()
        list.add(scanItem)

        val intent: Intent = Intent()

        intent.putParcelableArrayListExtra(CleanConfig.bigFileListKey, list)
        intent.action = EventActions.bigFileDelAction

        MessageBus.send(intent)

        items.remove(scanItem)
        listener.onSelectionChanged(items)


        doAsync {

            // name and path are force-unwrapped here, so a ScanItem missing either throws inside
            // the background block after its row is already gone.
            BigFileRepository.instance.addIgnoredPath(scanItem.name!!, scanItem.path!!)

        }
    }

    override fun deleteItems(scanItemList:java.util.ArrayList<ScanItem>) {

        // Rows are matched to scanItemList by ==, which is ScanItem's equals.
        var iterator = items.iterator()
        while (iterator.hasNext()) {

            var next = iterator.next()
            for(item in scanItemList){
                if(item==next){
                    // The delete result is not checked, and the row leaves items whether or not
                    // the file is removed.
                    doAsync {
                        File(next.path).delete()
                    }
                    iterator.remove()
                }
            }

        }

        val intent: Intent = Intent()

        // The broadcast carries scanItemList as given, including entries that matched nothing in
        // items.
        intent.putParcelableArrayListExtra(CleanConfig.bigFileListKey, scanItemList)
        intent.action = EventActions.bigFileDelAction

        MessageBus.send(intent)

        listener.onSelectionChanged(items)
    }

    /**
     * Receives the adapter's live items list after each change.
     */
    interface Listener {
        fun onSelectionChanged(items: ArrayList<ScanItem>)
    }

    /**
     * Views are looked up once per holder. Each cast throws if the layout id refers to a different
     * view type.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val container: RelativeLayout
        val thumbnail: ImageView
        val checkBox: CheckBox
        val titleText: TextView
        val sizeText: TextView
        val iconView: ImageView

        init {
            container = itemView.findViewById<View>(R.id.gz) as RelativeLayout
            thumbnail = itemView.findViewById<View>(R.id.el) as ImageView
            iconView = itemView.findViewById<View>(R.id.ez) as ImageView
            checkBox = itemView.findViewById<View>(R.id.bg) as CheckBox
            titleText = itemView.findViewById<View>(R.id.nh) as TextView
            sizeText = itemView.findViewById<View>(R.id.o4) as TextView
        }
    }


    companion object {
        /**
         * These values are compared against the constructor's mode in onBindViewHolder.
         */
        val modeSelect = 1
        val modeDelete = 2
    }
}
