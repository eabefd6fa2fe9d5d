/*
 * Fills each cell of a group's grid with one picture: Glide loads the file into the thumbnail, a
 * badge marks the picture flagged as best, and the checkbox mirrors and updates the picture's
 * isChecked flag. Each checkbox change is reported through SelectionListener. Tapping the
 * thumbnail opens PhotoDetailActivity in similar mode with every group and the tapped picture.
 * Cells are sized as squares a third of the parent's width.
 */
package com.albetix.clean.spaceclean.picture.similar.adapter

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
import com.albetix.clean.spaceclean.picture.SimilarPictureGroup
import com.albetix.clean.spaceclean.picture.ui.PhotoDetailActivity
import java.io.File

class PictureAdapter (val mContext: Context, private val groupPictures:ArrayList<Picture>, private val allSimilarPhotoList : ArrayList<SimilarPictureGroup>, val listener: SelectionListener): RecyclerView.Adapter<PictureAdapter.PictureViewHolder>(){

    private val columns = 3

    override fun onBindViewHolder(holder: PictureViewHolder, position: Int) {
        // Marks the holder as not recyclable, so this bound view and its click listeners stay with
        // this position instead of being handed to another.
        holder.setIsRecyclable(false)
        val picture = groupPictures[position]
        Glide.with(mContext)
                .load(File(picture.filePath))
                .into(holder.imageView)
        holder.imageView.setOnClickListener {
            val intent = Intent(mContext, PhotoDetailActivity::class.java)
            // The detail screen receives every group plus the tapped picture.
            intent.putParcelableArrayListExtra(CleanConfig.similarPhotoKey, allSimilarPhotoList)
            intent.putExtra(CleanConfig.photoTypeKey, PhotoDetailActivity.getModeSimilar())
            intent.putExtra(CleanConfig.photoItemKey, picture)
            mContext.startActivity(intent)
        }
        if (picture.isBest) {
            holder.markView.visibility = View.VISIBLE
        } else {
            holder.markView.visibility = View.GONE
        }
        // Setting the checked state here does not fire the click listener below, so binding never
        // reports a selection change.
        holder.checkBox.isChecked = picture.isChecked
        holder.checkBox.setOnClickListener {
            // The checkbox has already toggled itself when this runs, so its new state is copied
            // into the shared Picture before the listener is told.
            picture.isChecked = holder.checkBox.isChecked
            listener.onSelectionChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.cc, parent, false)
        // For example, a parent 1080 wide gives square cells of 360.
        val itemWidth = parent?.measuredWidth?.toFloat()!! / columns
        view.layoutParams = LinearLayout.LayoutParams(itemWidth.toInt(), itemWidth.toInt())
        return PictureViewHolder(view)
    }

    override fun getItemCount(): Int {
        return groupPictures.size
    }

    class PictureViewHolder(private val view:View):RecyclerView.ViewHolder(view){
        val imageView:ImageView
        val markView : ImageView
        val checkBox : CheckBox

        init {
            imageView = view.findViewById<View>(R.id.ew) as ImageView
            markView = view.findViewById<View>(R.id.e4) as ImageView
            checkBox = view.findViewById<View>(R.id.bh) as CheckBox
        }
    }

    /**
     * One listener instance is shared by every group's PictureAdapter and is called after each
     * checkbox tap.
     */
    interface SelectionListener {
        fun onSelectionChanged()
    }

}
