/*
 * Shows a shopping list in a RecyclerView as one flat list of ShoppingListingItem rows of four
 * kinds: an add-item row, category headers, horizontal recipe strips and ingredient rows.
 * getItemViewType picks the kind from each item's fields, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it in. Every click is passed out through OnItemClickListener.
 * Ingredient selection is kept here in selectedItems and drawn as a struck-through,
 * primary-coloured row. Each recipe strip holds a nested ShoppingRecipesAdapter that is rebuilt on
 * every bind, and the last clicked recipe name is stored so the new nested adapter receives it.
 */
package com.garmelin.sayedaty.sections.shoppingList.listing

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.models.ShoppingIngredient
import com.garmelin.sayedaty.utils.ImageLoader

/**
 * hasLastRecipe and imageLoader are not used by this adapter itself; they are handed to every
 * nested ShoppingRecipesAdapter built in onBindViewHolder.
 */
class ShoppingListAdapter(var hasLastRecipe:Boolean,val imageLoader: ImageLoader,val listener: OnItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder, so each must stay distinct.
     */
    var ITEM_ADD_SHOPPING_ITEM = 0
        private set
    val ITEM_CATEGORY = 1
    val ITEM_SHOPPING_INGREDIENT = 2
    val ITEM_RECIPES = 3
    var items: ArrayList<ShoppingListingItem> = ArrayList()
    /**
     * Name of the last recipe clicked in a recipe strip, passed to each newly built
     * ShoppingRecipesAdapter so the choice survives rebinding.
     */
    var selectedRecipesName = ""
    /**
     * Selected ingredient rows, matched by data-class equality, so two items with identical fields
     * count as one selection.
     */
    val selectedItems: ArrayList<ShoppingListingItem> = ArrayList()
    /**
     * Keeps each SwipeRevealLayout's open or closed state while row views are recycled.
     */
    private var binderHelper = ViewBinderHelper()

    /**
     * Any viewType other than the add, category and recipes codes falls through to the ingredient
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return if (viewType == ITEM_ADD_SHOPPING_ITEM) {
            val row = layoutInflater.inflate(R.layout.row_add_to_shopping_list, parent, false)
            AddShoppingItemViewHolder(
                row
            )
        } else if (viewType == ITEM_CATEGORY) {
            val row = layoutInflater.inflate(R.layout.row_ingredients_category, parent, false)
            CategoryViewHolder(row)
        } else if (viewType == ITEM_RECIPES) {
            val row = layoutInflater.inflate(R.layout.row_shopping_recipes, parent, false)
            RecipesViewHolder(row)
        } else {
            val row = layoutInflater.inflate(R.layout.row_shopping_ingredient, parent, false)
            ShoppingIngredientViewHolder(row)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        val item = items[position]
        if (type == ITEM_ADD_SHOPPING_ITEM) {
            // The add row shows no data, so binding it only attaches the click handler.
            holder.itemView.setOnClickListener { listener.onAddShoppingItemCLicked() }
        } else if (type == ITEM_CATEGORY) {
            val categoryViewHolder = holder as CategoryViewHolder
            categoryViewHolder.tvText.setText(item.familyName)
        } else if (type == ITEM_RECIPES) {
            val recipeRowModel = holder as RecipesViewHolder
            // A fresh layout manager and adapter are created on every bind, so the strip always
            // reflects the current recipes and selectedRecipesName.
            recipeRowModel.rvContent.layoutManager =
                LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
            val adapter = ShoppingRecipesAdapter(hasLastRecipe,imageLoader,object : ShoppingRecipesAdapter.OnRecipeClickListener {
                override fun onRecipeClicked(recipeName: String) {
                    // Stored before forwarding so that the next bind hands this name to the new
                    // nested adapter.
                    selectedRecipesName = recipeName
                    listener.onRecipeClicked(recipeName)
                }

                override fun onMoreRecipesClicked() {
                    listener.onMoreRecipesClicked()
                }

                override fun onRecipeDeleteClicked(recipeName: String) {
                    listener.onRecipeDeleteClicked(recipeName)
                }
            }, selectedRecipesName)
            recipeRowModel.rvContent.adapter = adapter
            // Non-null here because getItemViewType returns ITEM_RECIPES only when recipes is not
            // null.
            val children = items[position].recipes!!
            adapter.addItems(children)
        } else if (type == ITEM_SHOPPING_INGREDIENT) {
            val shoppingIngredient: ShoppingIngredientViewHolder =
                holder as ShoppingIngredientViewHolder
            // The swipe state is keyed by the row position turned into a string.
            binderHelper.bind(shoppingIngredient.swipeLayout, position.toString() + "")
            val dataItem = item.shoppingIngredient
            shoppingIngredient.tv_text.setText(dataItem?.ingredientName)
            shoppingIngredient.tv_weight.setText(dataItem?.unitText)
            // Both branches set the icon, both colours and both paint flags, because recycled
            // holders would otherwise keep the previous row's look.
            if (selectedItems.contains(item)) {
                shoppingIngredient.iv_selected.setImageResource(R.drawable.ic_check_circle_black_24dp)
                shoppingIngredient.tv_text.setTextColor(
                    ContextCompat.getColor(
                        shoppingIngredient.itemView.context,
                        R.color.colorPrimary
                    )
                )
                shoppingIngredient.tv_weight.setTextColor(
                    ContextCompat.getColor(
                        shoppingIngredient.itemView.context,
                        R.color.colorPrimary
                    )
                )
                // OR-ing the flag adds strike-through and keeps the other paint flags already set.
                shoppingIngredient.tv_text.setPaintFlags(shoppingIngredient.tv_text.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
                shoppingIngredient.tv_weight.setPaintFlags(shoppingIngredient.tv_weight.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
            } else {
                shoppingIngredient.tv_text.setTextColor(
                    ContextCompat.getColor(
                        shoppingIngredient.itemView.context,
                        R.color.black
                    )
                )
                shoppingIngredient.tv_weight.setTextColor(
                    ContextCompat.getColor(
                        shoppingIngredient.itemView.context,
                        R.color.black
                    )
                )
                shoppingIngredient.iv_selected.setImageResource(R.drawable.empty_circle_black)
                // AND-ing with the inverted flag clears only the strike-through bit, so a view
                // struck through for an earlier row returns to plain text with its other flags
                // intact.
                shoppingIngredient.tv_text.setPaintFlags(shoppingIngredient.tv_text.getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv())
                shoppingIngredient.tv_weight.setPaintFlags(shoppingIngredient.tv_weight.getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv())
            }
            // Hide the separator when the next row starts a new category
            if (items.size > position + 1 && items[position + 1].familyName != null) {
                shoppingIngredient.view_dotted.visibility = View.GONE
            } else {
                // The last row, where position + 1 equals items.size, always shows its separator.
                shoppingIngredient.view_dotted.visibility = View.VISIBLE
            }
            shoppingIngredient.iv_delete.setOnClickListener {
                // The row's current position, as rows above may have gone since it was bound;
                // dataItem is expected to be non-null for ingredient rows.
                listener.onDeleteItemClicked(
                    dataItem!!,
                    shoppingIngredient.adapterPosition
                )
            }
            shoppingIngredient.iv_selected.setOnClickListener {
                // Toggles membership, so a second tap on a selected row removes it again.
                if (selectedItems.contains(item)) selectedItems.remove(item) else selectedItems.add(
                    item
                )
                // Rebinds only this row, at its current position, so its icon, colours and
                // strike-through follow the new selection.
                notifyItemChanged(shoppingIngredient.adapterPosition)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Replaces the whole list by copying the given elements into the adapter's own list, then
     * redraws every row.
     */
    fun addItems(items: ArrayList<ShoppingListingItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * The checks run in order, so an item with isAddShoppingItem set is an add row even if it has
     * familyName, and an item with both familyName and recipes is a category header.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        if (item.isAddShoppingItem) return ITEM_ADD_SHOPPING_ITEM
        if (item.familyName != null) return ITEM_CATEGORY
        if (item.recipes != null) return ITEM_RECIPES
        return ITEM_SHOPPING_INGREDIENT
    }

    /**
     * Positions at or past the end are ignored; notifyItemRemoved shifts the later rows up by one
     * place.
     */
    fun deleteItem(position: Int) {
        if (position < items.size) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Empties the list and redraws it; selectedItems and selectedRecipesName are left as they are.
     */
    fun clearAll() {
        items.clear()
        notifyDataSetChanged()
    }

    inner class AddShoppingItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Looks up its views once in init so that binding does not search the layout each time.
     */
    inner class ShoppingIngredientViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val iv_selected: ImageView
        val tv_text: TextView
        val tv_weight: TextView
        val view_dotted: View
        var swipeLayout: SwipeRevealLayout
        var iv_delete: ImageView

        init {
            iv_selected = itemView.findViewById(R.id.iv_selected)
            tv_text = itemView.findViewById(R.id.tv_text)
            tv_weight = itemView.findViewById(R.id.tv_weight)
            view_dotted = itemView.findViewById(R.id.dotted_view)
            swipeLayout = itemView.findViewById(R.id.swipe_layout)
            iv_delete = itemView.findViewById(R.id.iv_delete)
        }
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvText: TextView

        init {
            tvText = itemView.findViewById(R.id.tv_text)
        }
    }

    inner class RecipesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rvContent: RecyclerView

        init {
            rvContent = itemView.findViewById<RecyclerView>(R.id.rv_recipes)
        }
    }

    /**
     * onDeleteItemClicked receives the ingredient and the row's adapter position at the moment of
     * the click, which matches the indexing that deleteItem uses.
     */
    interface OnItemClickListener {
        fun onAddShoppingItemCLicked()
        fun onRecipeClicked(recipeName: String)
        fun onMoreRecipesClicked()
        fun onRecipeDeleteClicked(itemName: String)
        fun onDeleteItemClicked(item:ShoppingIngredient,position:Int)
    }

}
