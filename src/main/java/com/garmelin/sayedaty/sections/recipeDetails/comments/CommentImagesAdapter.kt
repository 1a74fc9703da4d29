/*
 * Shows a row of picture slots backed by a list that its owner fills and changes directly. The
 * owner passes in the list and a click listener, writes bitmaps into the list, and calls
 * notifyItemChanged so the changed slot is bound again.
 */
package com.garmelin.sayedaty.sections.recipeDetails.comments

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R

class CommentImagesAdapter(val items: ArrayList<Bitmap?>, val listener: ImageClickListener) : RecyclerView.Adapter<CommentImagesAdapter.MyViewHolder>() {


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImage = itemView.findViewById<ImageView>(R.id.iv_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_comment_image, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A null slot leaves the image view as it is; only filled slots get a bitmap.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (items[position] != null) {
            holder.ivImage.setImageBitmap(items[position])

        }
        // The position is captured at bind time, and the list never changes size, so it stays
        // valid as an index into items.
        holder.itemView.setOnClickListener { listener.onImageCLicked(position) }

    }

    interface ImageClickListener {
        fun onImageCLicked(index: Int)
    }

}
