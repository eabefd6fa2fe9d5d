/*
 * Shows a list of screenshots as fixed-size square thumbnails that can be selected and opened.
 * Each cell loads its image file with Glide. Tapping the thumbnail opens PhotoDetailActivity in
 * screenshot mode with the whole list and the tapped item. The checkbox writes its state straight
 * into the Picture object it shares with the caller's list, then tells the SelectionListener so
 * the caller can recount the selection.
 */
package com.albetix.clean.spaceclean.picture.screenshot.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.space.clean.R
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.spaceclean.picture.Picture
import com.albetix.clean.spaceclean.picture.ui.PhotoDetailActivity
import java.io.File

class PhotoAdapter(val mContext: Context, val list: ArrayList<Picture>, private val itemSizePx: Int, val listener: SelectionListener) : RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>() {
    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {

        val item = list[position]
        val file = File(item.filePath)
        // Glide loads and resizes the file off the main thread, so a recycled holder gets the new
        // image without blocking scrolling.
        Glide.with(mContext).load(file).into(holder.thumbnail)
        holder.thumbnail.setOnClickListener(
                {
                    val intent = Intent(mContext, PhotoDetailActivity::class.java)
                    // The full list is sent along with the tapped item, so the detail screen can
                    // show the item together with the rest of the list.
                    intent.putParcelableArrayListExtra(CleanConfig.screenshotKey, list)
                    intent.putExtra(CleanConfig.photoTypeKey, PhotoDetailActivity.getModeScreenshot())
                    intent.putExtra(CleanConfig.photoItemKey, item)
                    mContext.startActivity(intent)
                }
        )
        holder.checkBox.isChecked = item.isChecked
        // A click listener is used instead of a change listener, so setting isChecked above while
        // binding a recycled holder never fires a selection event.
        holder.checkBox.setOnClickListener {
            item.isChecked = holder.checkBox.isChecked
            listener.onSelectionChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {

        val view = LayoutInflater.from(this.mContext).inflate(R.layout.cc, parent, false)
        // Each cell is forced to itemSizePx by itemSizePx, so every thumbnail is square whatever
        // the size of the image.
        val pl = LinearLayout.LayoutParams(this.itemSizePx, this.itemSizePx)
        view.layoutParams = pl
        return PhotoAdapter.PhotoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.list.size
    }


    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val overlay: ImageView = itemView.findViewById(R.id.e4) as ImageView
        val checkBox: CheckBox = itemView.findViewById(R.id.bh) as CheckBox
        val thumbnail: ImageView = itemView.findViewById(R.id.ew) as ImageView

        init {
            // the overlay icon is not shown in this list
            this.overlay.visibility = View.GONE
        }

    }

    interface SelectionListener {
        fun onSelectionChanged()
    }
}
