/*
 * Shows shopping recipe rows in a RecyclerView, with one of three row layouts per position, and
 * passes clicks to an OnRecipeClickListener. addItems replaces the list and rebinds.
 * getItemViewType maps each position to a row kind; onCreateViewHolder uses it to pick a layout
 * and holder, and onBindViewHolder uses it again to cast and fill that holder. The highlight is
 * fixed by selectedItemName at construction: the first row's shutter shows when that name is
 * empty, and a middle row's shutter shows when its recipeName equals it. The listener decides what
 * a click leads to.
 */
package com.garmelin.sayedaty.sections.shoppingList.listing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.utils.ImageLoader

/**
 * hasLastItem decides whether the final position becomes the "more recipes" row. selectedItemName
 * decides which row's shutter is shown.
 */
class ShoppingRecipesAdapter(
    val hasLastItem: Boolean,
    val imageLoader: ImageLoader,
    val listener: OnRecipeClickListener,
    val selectedItemName: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the row-kind codes returned by getItemViewType and matched in both
     * onCreateViewHolder and onBindViewHolder, so each must stay distinct.
     */
    var FIRST_ITEM: Int = 0
        private set
    val MIDDLE_ITEM: Int = 1
    val LAST_ITEM: Int = 2
    /**
     * The adapter owns this list, and callers should fill it through addItems so that a rebind
     * follows.
     */
    val items: ArrayList<ShoppingRecipeItem> = arrayListOf()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when {
            viewType == FIRST_ITEM -> {
                val view = inflater.inflate(R.layout.row_shopping_all_recipes, parent, false)
                FirstViewHolder(view)
            }
            viewType == MIDDLE_ITEM -> {
                val view = inflater.inflate(R.layout.row_shopping_recipe, parent, false)
                RegularViewHolder(view)
            }
            viewType == LAST_ITEM -> {
                val view = inflater.inflate(R.layout.row_shopping_more_recipes, parent, false)
                LastViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.row_shopping_recipe, parent, false)
                RegularViewHolder(view)
            }
        }
    }


    /**
     * Copies the given entries into the owned list instead of keeping the caller's list, then
     * rebinds every row.
     */
    fun addItems(items : ArrayList<ShoppingRecipeItem>){
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Position 0 is checked first, so with one item and hasLastItem true, that item is still
     * FIRST_ITEM. With five items and hasLastItem true, position 0 is FIRST_ITEM, position 4 is
     * LAST_ITEM and positions 1 to 3 are MIDDLE_ITEM.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> FIRST_ITEM
            hasLastItem && position == items.size - 1 -> LAST_ITEM
            else -> MIDDLE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder picked the holder class from this same view type, so each cast below
        // matches.
        when (getItemViewType(position)) {
            FIRST_ITEM -> {
                holder as FirstViewHolder
                val item = items[position]

                holder.tvText.text = item.recipeName

                imageLoader.loadImage(item.recipeImage, holder.ivContent)

                if(selectedItemName == ""){
                    holder.viewShutter.visibility = View.VISIBLE
                }

                else{
                    holder.viewShutter.visibility = View.GONE
                }

                // The first row reports an empty recipe name, while middle rows report their own
                // name.
                holder.itemView.setOnClickListener{
                    notifyDataSetChanged()
                    listener.onRecipeClicked("")
                }
            }

            MIDDLE_ITEM -> {
                holder as RegularViewHolder

                val item = items[position]

                holder.tvText.text = item.recipeName

                imageLoader.loadImage(item.recipeImage, holder.ivContent)

                if(selectedItemName == item.recipeName){
                    holder.viewShutter.visibility = View.VISIBLE
                }

                else{
                    holder.viewShutter.visibility = View.GONE
                }

                holder.itemView.setOnClickListener{
                    notifyDataSetChanged()
                    listener.onRecipeClicked(item.recipeName)
                }

                // Delete only notifies the listener. The row stays until new items arrive through
                // addItems.
                holder.ivDelete.setOnClickListener {
                    listener.onRecipeDeleteClicked(item.recipeName)
                }

            }

            LAST_ITEM -> {
                holder as LastViewHolder

                val item = items[position]

                holder.tvText.text = item.recipeName

                imageLoader.loadImage(item.recipeImage, holder.ivContent)

                // Clicking the last row does not pass its item name; it calls
                // onMoreRecipesClicked.
                holder.itemView.setOnClickListener{
                    notifyDataSetChanged()
                    listener.onMoreRecipesClicked()
                }
            }

        }
    }


    /**
     * Each holder looks up its views once at creation, so rebinding reuses them. LastViewHolder
     * has no shutter or delete views.
     */
    inner class FirstViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val tvText = itemView.findViewById<TextView>(R.id.tv_text)
        val ivContent = itemView.findViewById<ImageView>(R.id.iv_content)
        val viewShutter = itemView.findViewById<View>(R.id.shutter)
    }

    inner class RegularViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val tvText = itemView.findViewById<TextView>(R.id.tv_text)
        val ivContent = itemView.findViewById<ImageView>(R.id.iv_content)
        val ivDelete = itemView.findViewById<ImageView>(R.id.iv_delete)
        val viewShutter = itemView.findViewById<View>(R.id.shutter)
    }

    inner class LastViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView){
        val tvText = itemView.findViewById<TextView>(R.id.tv_text)
        val ivContent = itemView.findViewById<ImageView>(R.id.iv_content)
    }

    /**
     * The adapter calls these from row click handlers and keeps no selection state of its own in
     * response.
     */
    interface OnRecipeClickListener {
        fun onRecipeClicked(recipeName : String)
        fun onRecipeDeleteClicked(recipeName : String)
        fun onMoreRecipesClicked()
    }
}
