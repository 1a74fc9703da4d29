/*
 * Shows category names as clickable rows in a RecyclerView and reports the tapped name through
 * OnCategoryListener. Rows are bound from items by position. When isWhiteBackground is set, every
 * row gets a gray rounded background and white text instead of the row layout's defaults.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R

class CategoriesAdapter(val items: List<String>,val isWhiteBackground:Boolean = false,val listener:OnCategoryListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_recipe_category, parent, false)
        return StepViewHolder(view)
    }

    interface OnCategoryListener {
        fun onCategoryClicked(item:String)
    }
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The cast holds because onCreateViewHolder creates only StepViewHolder.
        holder as StepViewHolder
        holder.tvText.text = item

        // No else branch is needed: the flag applies to the whole adapter, so recycled rows never
        // switch between the two styles.
        if (isWhiteBackground){
            holder.viewContainer.background=ContextCompat.getDrawable(holder.itemView.context,R.drawable.shape_rounded_gray)
            holder.tvText.setTextColor(ContextCompat.getColor(holder.itemView.context,R.color.white))
        }

        // The lambda captures this row's item, so the listener receives the name bound at this
        // position.
        holder.itemView.setOnClickListener {
            listener.onCategoryClicked(item)
        }
    }

    inner class StepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvText: TextView = itemView.findViewById(R.id.tv_text)
        val viewContainer:View = itemView.findViewById(R.id.container_background)
    }

}
