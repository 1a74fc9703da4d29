/*
 * Renders a list of category strings as selectable rows and keeps one selected value,
 * selectedCategory, highlighted. Binding compares each row's string with selectedCategory to pick
 * the highlighted or plain style. A row click first reports the string to the OnCategoryClicked
 * listener, then stores it as the new selection and rebinds every row so the highlight moves.
 * replaceCategories swaps the contents of the shared items list in place.
 */
package com.garmelin.sayedaty.sections.favorites

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R

class FavoriteCategoriesAdapter(
    val items: ArrayList<String>,
    var selectedCategory: String,
    val listener: OnCategoryClicked
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnCategoryClicked {
        fun onCategoryClicked(category: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_favorite_category, parent, false)
        return StepViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder as StepViewHolder
        holder.tvText.text = item

        // Matching is by string equality, so every entry equal to selectedCategory is highlighted.
        // Both branches set the background and the text color because holders are recycled and
        // would otherwise keep the previous row's style.
        if (selectedCategory == item) {
            holder.viewContainer.background =
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.shape_rounded_orange)
            holder.tvText.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.white
                )
            )
        } else {
            holder.viewContainer.background =
                ContextCompat.getDrawable(
                    holder.itemView.context,
                    R.drawable.shape_rounded_orange_off
                )
            holder.tvText.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.colorPrimary
                )
            )
        }
        // The listener is called before selectedCategory changes. notifyDataSetChanged then
        // rebinds all rows so the previously selected row loses its highlight.
        holder.itemView.setOnClickListener {
            listener.onCategoryClicked(item)
            this.selectedCategory = item
            this.notifyDataSetChanged()
        }
    }

    /**
     * This changes the items list passed to the constructor instead of replacing it, so the
     * caller's list changes too.
     */
    fun replaceCategories(categoriesList: ArrayList<String>) {
        items.clear()
        items.addAll(categoriesList)
        notifyDataSetChanged()
    }


    inner class StepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvText: TextView = itemView.findViewById(R.id.tv_text)
        val viewContainer: View = itemView.findViewById(R.id.container_background)
    }
}
