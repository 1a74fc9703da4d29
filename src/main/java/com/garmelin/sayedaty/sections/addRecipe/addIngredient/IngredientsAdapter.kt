/*
 * Edits a recipe's ingredient list in place. Each row's EditText writes its text straight back
 * into the matching item, so getItems returns what was typed without reading any view. The view
 * type is the item type's ordinal: ADD_INGREDIENT_SECTION gets the add buttons and every other
 * type gets an editable row. Both add buttons insert just before the last item, so the list is
 * expected to end with its add row.
 */
package com.garmelin.sayedaty.sections.addRecipe.addIngredient

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R

/**
 * The ingredient rows of a new recipe: an editable row for each ingredient or section title, and
 * the trailing row that adds another ingredient or a section before it.
 */
class IngredientsAdapter(private val items: ArrayList<AddIngredientListingItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun getItems(): ArrayList<AddIngredientListingItem> = items

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == AddIngredientListingType.ADD_INGREDIENT_SECTION.ordinal) {
            return AddViewHolder(inflater.inflate(R.layout.row_add_ingredient_section, parent, false))
        }
        val holder = IngredientViewHolder(inflater.inflate(R.layout.row_add_ingredient, parent, false))
        // The watcher is attached once per holder, not on each bind, so recycled holders do not
        // stack watchers. It looks up the holder's position at edit time, skipping a detached
        // holder (NO_POSITION). The setText in onBindViewHolder fires it too, writing the item's
        // own text back to it.
        holder.etIngredient.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (holder.adapterPosition != RecyclerView.NO_POSITION)
                    items[holder.adapterPosition].ingredient = s.toString()
            }
        })
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is IngredientViewHolder) {
            val item = items[position]
            // A section title reuses the ingredient row and differs only by its hint.
            holder.etIngredient.setHint(
                if (item.type == AddIngredientListingType.SEPERATOR) R.string.section_title else R.string.ingredient
            )
            holder.etIngredient.setText(item.ingredient)
        } else if (holder is AddViewHolder) {
            holder.addIngredient.setOnClickListener { addBeforeLast(AddIngredientListingType.INGREDIENT) }
            holder.addSection.setOnClickListener { addBeforeLast(AddIngredientListingType.SEPERATOR) }
        }
    }

    /** Empties every row in place, keeping the row count. */
    fun clearItemsData() {
        items.forEach { it.ingredient = "" }
        notifyDataSetChanged()
    }

    private fun addBeforeLast(type: AddIngredientListingType) {
        // Inserting at size - 1 keeps the add row last. For example, with 3 items (two rows and
        // the add row) the new item goes to index 2 and the add row moves to 3; after the add,
        // size - 2 is that same index 2, which is what notifyItemInserted reports.
        items.add(items.size - 1, AddIngredientListingItem("", type))
        notifyItemInserted(items.size - 2)
    }

    inner class IngredientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val etIngredient: EditText = itemView.findViewById(R.id.et_ingredient)
    }

    inner class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val addIngredient: View = itemView.findViewById(R.id.tv_add_ingredient)
        val addSection: View = itemView.findViewById(R.id.tv_add_section)
    }
}
