/*
 * Shows recipe steps as rows with a one-based step number, the step title and an image loaded
 * through the given ImageLoader.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.models.RecipeStep
import com.garmelin.sayedaty.utils.ImageLoader

class StepByStepAdapter(val items: List<RecipeStep>,
                        val imageLoader: ImageLoader)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every view type gets a StepViewHolder, which the cast in onBindViewHolder relies on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return StepViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_recipe_step_by_step, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val stepHolder = holder as StepViewHolder
        // The number comes from the position, not the step data: position 0 shows "1" and position
        // 4 shows "5".
        stepHolder.tvIndex.text = (position + 1).toString()
        stepHolder.tvText.text = item.title
        imageLoader.loadImage(item.image, stepHolder.ivImage)
    }

    /**
     * Views are looked up once per holder, not on every bind.
     */
    inner class StepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvText = itemView.findViewById<TextView>(R.id.tv_text)
        val tvIndex = itemView.findViewById<TextView>(R.id.tv_index)
        val ivImage = itemView.findViewById<ImageView>(R.id.iv_image)
    }
}
