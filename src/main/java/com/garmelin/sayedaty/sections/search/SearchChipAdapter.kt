/*
 * Shows a list of filter strings as clickable chip rows inflated from row_chip, and reports the
 * tapped chip's text to the ChipClickListener given at construction. The list can only be replaced
 * by clear, which empties it and redraws every row.
 */
package com.garmelin.sayedaty.sections.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R

class SearchChipAdapter(private var items: List<String>, val listener: ChipClickListener) : RecyclerView.Adapter<SearchChipAdapter.MyViewHolder>() {

    interface ChipClickListener {
        fun onChipClicked(text: String)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvFilter: TextView = itemView.findViewById(R.id.tv_filter)

        fun bind(filter: String){
            tvFilter.text = filter

            // Set on every bind so that a recycled row reports the text it shows now, not the text
            // it was first bound to.
            itemView.setOnClickListener {
                listener.onChipClicked(filter)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v : View = LayoutInflater.from(parent.context).inflate(R.layout.row_chip, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(items[position])
    }

    fun clear(){
        items = ArrayList()
        notifyDataSetChanged()
    }
}
