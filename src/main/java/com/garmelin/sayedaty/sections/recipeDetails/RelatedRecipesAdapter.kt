/*
 * Shows related recipes as rows, each with an image loaded through the given ImageLoader and the
 * recipe name, and reports a tap on a row to the listener with that row's recipe. The list is set
 * at construction, and the adapter has no method to change it.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.models.RelatedRecipe
import com.garmelin.sayedaty.utils.ImageLoader

class RelatedRecipesAdapter(val items: List<RelatedRecipe>, val imageLoader: ImageLoader, val listener: RecipeClickLister)
    : RecyclerView.Adapter<RelatedRecipesAdapter.MyViewHolder>() {

    interface RecipeClickLister{
        fun onRecipeClick(item:RelatedRecipe)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_related_recipe, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = items[position]
        imageLoader.loadImage(item.image, holder.ivImage)
        holder.tvText.text = item.name
        // The click listener is replaced on every bind, so a recycled row always reports the
        // recipe it currently shows.
        holder.itemView.setOnClickListener {
            listener.onRecipeClick(item)
        }
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImage = itemView.findViewById<ImageView>(R.id.iv_image)
        val tvText = itemView.findViewById<TextView>(R.id.tv_text)
    }
}
