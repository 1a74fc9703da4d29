/*
 * Shows a list of text chips where tapping a chip adds it to or removes it from a selection list
 * supplied by the caller, and each chip's colours show whether it is selected. The adapter only
 * reads and changes selectedItems and never replaces it, so the caller can read the same list
 * later to learn what was picked.
 */
package com.garmelin.sayedaty.sections.advancedSearch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R

class AdvancedSearchAdapter(private val items: List<String>, val selectedItems: ArrayList<String>) :
    RecyclerView.Adapter<AdvancedSearchAdapter.MyViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_filter, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val viewFrame = itemView.findViewById<View>(R.id.view_frame)
        private val tvFilter = itemView.findViewById<TextView>(R.id.tv_filter)
        /**
         * Colours are set in both branches because a recycled holder keeps the previous row's
         * look: white text on orange marks a selected item, and black text on gray marks an
         * unselected one.
         */
        fun bind(item: String) {
            tvFilter.text = item
            if (selectedItems.contains(item)) {
                tvFilter.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                viewFrame.setBackgroundResource(R.drawable.shape_rounded_orange)

            } else {
                tvFilter.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
                viewFrame.setBackgroundResource(R.drawable.shape_rounded_frame_gray)

            }
            // Toggles the item by its string value, then rebinds only this row so it repaints with
            // its new colours.
            viewFrame.setOnClickListener {
                if (selectedItems.contains(item))
                    selectedItems.remove(item)
                else
                    selectedItems.add(item)
                notifyItemChanged(adapterPosition)

            }
        }
    }
}
