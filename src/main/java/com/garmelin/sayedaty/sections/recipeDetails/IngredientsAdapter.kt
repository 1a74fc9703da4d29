/*
 * Renders a recipe's ingredient list in a RecyclerView, mixing group-header rows and ingredient
 * rows. A row with a groupName gets view type 0 and the group layout; any other row gets type 1
 * and the ingredient layout, and binding casts the holder by the same test. Ingredient rows show
 * name, unit and comments with an icon that toggles shopping-list membership: a tap reports the
 * requested state to the listener and, for a logged-in user, changes the item's flag in place.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs

/**
 * Rows are read straight from this list by position; the adapter never calls notify methods
 * itself.
 */
class IngredientsAdapter(val items: List<IngredientListingItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * With no listener set, taps still flip the flag and icon for a logged-in user, but nothing is
     * reported.
     */
    var listener: IngredientClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) {
            val view = inflater.inflate(R.layout.row_recipe_ingredient_group, parent, false)
            GroupViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.row_recipe_ingredient, parent, false)
            IngredientViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Must match getItemViewType's test, or the casts below throw ClassCastException.
        if (item.groupName != null) {
            (holder as GroupViewHolder).tvText.text = item.groupName
        } else {
            (holder as IngredientViewHolder?)!!.tvText.text = String.format("%s : %s %s", item.itemName, item.unitText,item.comments)

            // Set on every bind because recycled holders may still show another item's icon.
            if (item.isInShoppingList)
                holder.ivSelected.setImageResource(R.drawable.ic_check_circle_black_24dp)
            else
                holder.ivSelected.setImageResource(R.drawable.ic_add_circle_outline_black_24dp)

            holder.ivSelected.setOnClickListener {
                // The listener fires whether or not the user is logged in (a guest is sent to
                // login); the flag and the icon flip only for a logged-in user.
                val login = Prefs.getInstance(holder.itemView.context).login
                // shouldAdd is the opposite of the flag before the tap, so a flagged item sends
                // false. itemName and id must be non-null here or the call throws.
                if (item.isInShoppingList) {
                    if (login) item.isInShoppingList = false
                    listener?.onAddClicked(item.itemName!!, false, item.id!!,
                        item.unitText,
                        item.recipeId)
                    if (login)
                         holder.ivSelected.setImageResource(R.drawable.ic_add_circle_outline_black_24dp)
                } else {
                    if (login) item.isInShoppingList = true
                    listener?.onAddClicked(item.itemName!!, true, item.id!!,
                        item.unitText,
                        item.recipeId)
                    if (login)
                         holder.ivSelected.setImageResource(R.drawable.ic_check_circle_black_24dp)
                }


            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position].groupName != null) {
            0
        } else 1
    }

    internal inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvText: TextView = itemView.findViewById(R.id.tv_text)
    }

    /**
     * Only this layout needs iv_selected; both layouts need tv_text.
     */
    internal inner class IngredientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvText: TextView = itemView.findViewById(R.id.tv_text)
        val ivSelected: ImageView = itemView.findViewById(R.id.iv_selected)
    }

    interface IngredientClickListener {
        fun onAddClicked(itemName: String, shouldAdd: Boolean, id: String, unitText:String,recipeId:String)
    }
}
