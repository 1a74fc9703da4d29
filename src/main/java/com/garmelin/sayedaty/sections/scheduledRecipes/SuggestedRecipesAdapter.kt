/*
 * Shows category titles as tappable rows and keeps up to three of them selected. Selected rows are
 * drawn white on black and the others black on white. A tap toggles the row in selectedCategories
 * and rebinds only that row. replaceCategories swaps the whole list without touching the
 * selection, which the caller clears itself.
 */
package com.garmelin.sayedaty.sections.scheduledRecipes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.models.Category

/**
 * The list passed in is kept as is, and replaceCategories changes it in place, so the caller's
 * list changes too.
 */
class SuggestedRecipesAdapter(val categories: MutableList<Category>) :
    RecyclerView.Adapter<SuggestedRecipesAdapter.MyViewHolder>() {
    /**
     * The activity reads, copies and clears this between pages.
     */
    val selectedCategories = ArrayList<Category>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_suggested_category, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val category = categories[position]
        val tv_category = holder.tv_category
        tv_category.text = category.title
        // Both branches set both colours, because a recycled holder still carries the previous
        // row's colours.
        if (selectedCategories.contains(category)) {
            tv_category.setBackgroundColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.black
                )
            )
            tv_category.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.white
                )
            )
        } else {
            tv_category.setBackgroundColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.white
                )
            )
            tv_category.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.black
                )
            )
        }
        // The listener captures the position from this bind, and notifyItemChanged rebinds that
        // row so its colours follow the new state.
        tv_category.setOnClickListener {
            if (selectedCategories.contains(category)) {
                selectedCategories.remove(category)
                notifyItemChanged(position)
            } else {
                // At most 3 categories can be selected
                if (selectedCategories.size < 3) {
                    selectedCategories.add(category)
                    notifyItemChanged(position)
                }
            }
        }
    }

    fun replaceCategories(categories: List<Category>) {
        // Clearing first keeps old rows from staying behind, and the whole list is redrawn because
        // every row can change.
        this.categories.clear()
        this.categories.addAll(categories)
        notifyDataSetChanged()
    }


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_category: TextView = itemView.findViewById(R.id.tv_category)
    }
}
