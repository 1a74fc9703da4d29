/*
 * Shows a shopping list in which recipe rows and ingredient rows are mixed in one RecyclerView,
 * choosing the row kind from whether an item has a recipeName. The list is replaced wholesale by
 * addItems and shrunk by deleteItem. selectedItems holds the rows the user has ticked, and every
 * bind reads it to draw those rows checked and struck through. Ingredient rows sit in a swipe
 * layout whose open state binderHelper tracks. Neither row kind deletes anything itself: both only
 * report the click to the listener.
 */
package com.garmelin.sayedaty.sections.shoppingList.more

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.models.ShoppingIngredient
import com.garmelin.sayedaty.sections.shoppingList.listing.ShoppingListingItem
import com.garmelin.sayedaty.utils.ImageLoader

/**
 * imageLoader fills recipe thumbnails, and listener receives the delete clicks from both row
 * kinds.
 */
class ShoppingRecipesMoreAdapter(val imageLoader: ImageLoader, val listener: OnItemClickListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list for every position; addItems refills it in place, so the reference never
     * changes.
     */
    var items = arrayListOf<ShoppingListingItem>()

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder tests only ITEM_RECIPES, so
     * any other code builds an ingredient row.
     */
    val ITEM_SHOPPING_INGREDIENT = 2
    val ITEM_RECIPES = 3


    // to keep track of selected items
    val selectedItems = ArrayList<ShoppingListingItem>()
    /**
     * Remembers the open or closed state of each ingredient row's swipe layout, keyed by the
     * string passed to bind in onBindViewHolder.
     */
    private var binderHelper = ViewBinderHelper()

    /**
     * Implemented by the host to act on deletes; the position given is the holder's
     * adapterPosition at click time.
     */
    interface OnItemClickListener {
        fun onDeleteRecipeClicked(recipeName: String)
        fun onDeleteItemClicked(shoppingIngredient: ShoppingIngredient,position:Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == ITEM_RECIPES) {
            val view = inflater.inflate(R.layout.row_more_recipe, parent, false)
            RecipesViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.row_shopping_ingredient, parent, false)
            ShoppingIngredientViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, p: Int) {
        val position = p
        // Type and item both come from items[position], so position must be below items.size.
        val type = getItemViewType(position)
        val item = items[position]

        if (type == ITEM_RECIPES) {
            holder as RecipesViewHolder
            val item = items[position]
            holder.tvText.text = item.recipeName
            imageLoader.loadImage(item.recipeImage,holder.ivContent)

            // recipeName is non-null here because a non-null name is what made this a recipe row.
            holder.ivDelete.setOnClickListener { listener.onDeleteRecipeClicked(item.recipeName!!) }
        } else if (type == ITEM_SHOPPING_INGREDIENT) {
            holder as ShoppingIngredientViewHolder
            // The key is the position as text, so the saved swipe state follows the slot and not
            // the item.
            binderHelper.bind(holder.swipeLayout, "$position")

            val shoppingIngredient = item.shoppingIngredient

            holder.tv_text.text = shoppingIngredient?.ingredientName
            holder.tv_weight.text = shoppingIngredient?.unitText

            // Both branches set colour, icon and strike-through, since a recycled holder keeps
            // whatever the last row bound to it drew.
            if (selectedItems.contains(item)) {
                holder.iv_selected.setImageResource(R.drawable.ic_check_circle_black_24dp)

                holder.tv_text.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary))
                holder.tv_weight.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary))
                // The or adds the strike-through bit without touching other paint flags, and the
                // else branch clears just that bit with and inv().
                holder.tv_text.paintFlags = holder.tv_text.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                holder.tv_weight.paintFlags = holder.tv_weight.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            } else {
                holder.tv_text.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.black))
                holder.tv_weight.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.black))
                holder.iv_selected.setImageResource(R.drawable.empty_circle_black)
                holder.tv_text.paintFlags =
                        holder.tv_text.paintFlags and
                                Paint.STRIKE_THRU_TEXT_FLAG.inv()

                holder.tv_weight.paintFlags =
                        holder.tv_weight.paintFlags and
                                Paint.STRIKE_THRU_TEXT_FLAG.inv()

            }

            // Hides the dotted separator when the next row starts a recipe. For items [recipe A,
            // x, y, recipe B, z], y at 2 has a recipe at 3, so its line is gone, while x and the
            // last row z keep theirs.
            if (items.size > position + 1 && items[position + 1].recipeName != null)
                holder.view_dotted.visibility = View.GONE
            else
                holder.view_dotted.visibility = View.VISIBLE



            holder.iv_delete.setOnClickListener {
                // Ingredient rows are expected to carry a shoppingIngredient; this click throws if
                // it is null. The row's current position is reported.
                listener.onDeleteItemClicked(shoppingIngredient!!, holder.adapterPosition)
            }

            // Each bind sets fresh listeners that replace the old ones, so a recycled holder calls
            // back only with the item it now shows.
            holder.iv_selected.setOnClickListener {
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item)
                } else {

                    selectedItems.add(item)
                }
                // The click toggles membership, then rebinds the row at its current position so
                // the new state is drawn.
                notifyItemChanged(holder.adapterPosition)
            }
        }

    }

    override fun getItemCount(): Int = items.size

    /**
     * Copies the given list into items and redraws every row; selectedItems keeps its entries.
     */
    fun addItems(items: ArrayList<ShoppingListingItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Recipe rows are those with a non-null recipeName; all others, including items with neither
     * field set, are ingredient rows.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return if (item.recipeName != null)
            ITEM_RECIPES
        else
            ITEM_SHOPPING_INGREDIENT
    }


    inner class ShoppingIngredientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_selected = itemView.findViewById<ImageView>(R.id.iv_selected)
        val tv_text = itemView.findViewById<TextView>(R.id.tv_text)
        val tv_weight = itemView.findViewById<TextView>(R.id.tv_weight)
        val view_dotted = itemView.findViewById<View>(R.id.dotted_view)
        var swipeLayout: SwipeRevealLayout = itemView.findViewById(R.id.swipe_layout)
        var iv_delete = itemView.findViewById<ImageView>(R.id.iv_delete)
    }

    inner class RecipesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvText = itemView.findViewById<TextView>(R.id.tv_text)
        val ivContent = itemView.findViewById<ImageView>(R.id.iv_content)
        val ivDelete = itemView.findViewById<ImageView>(R.id.iv_delete)
    }

    /**
     * position must be a valid index into items, or removeAt throws; only the removal is notified,
     * so the rows after it move up one slot.
     */
    fun deleteItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }
}
