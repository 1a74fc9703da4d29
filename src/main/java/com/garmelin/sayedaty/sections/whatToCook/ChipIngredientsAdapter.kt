/*
 * Shows a list of ingredient chips in a RecyclerView, styled one of two ways by the
 * isSelectedItems flag fixed at construction. Selected chips get white text on a black rounded
 * frame with a remove icon; unselected ones get black text on a gray frame with no icon. Callers
 * change the backing list only through addItem, addItems and removeItem, and each pairs the list
 * change with the matching RecyclerView notification. Every tap goes to the ChipListener with the
 * ingredient and a flag telling whether it should be added or removed.
 */
package com.garmelin.sayedaty.sections.whatToCook

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.models.IngredientModel

class ChipIngredientsAdapter(val isSelectedItems: Boolean, val listener: ChipListener) :
    RecyclerView.Adapter<ChipIngredientsAdapter.MyViewHolder>() {

    /**
     * Backing list read by getItemCount and onBindViewHolder; changing it directly skips the
     * notifications that the add and remove methods send.
     */
    val items = arrayListOf<IngredientModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipIngredientsAdapter.MyViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_ingredient_chip, parent, false)

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ChipIngredientsAdapter.MyViewHolder, position: Int) {
        holder.bind(items.get(position))
    }

    fun addItem(item: IngredientModel) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun addItems(items: List<IngredientModel>) {
        this.items.addAll(items)
        // A bulk append redraws every row rather than reporting only the inserted range.
        notifyDataSetChanged()
    }

    fun removeItem(item: IngredientModel) {
        // The index is taken before removal so the notification names the row where the item was.
        // With duplicates, both indexOf and remove act on the first equal item.
        val position = items.indexOf(item)
        items.remove(item)
        notifyItemRemoved(position)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val viewFrame: View = itemView.findViewById<View>(R.id.view_frame)
        val tvIngredient: TextView = itemView.findViewById<TextView>(R.id.tv_ingredient)
        val ivRemove: ImageView = itemView.findViewById<ImageView>(R.id.iv_remove)

        fun bind(ingredient : IngredientModel){
            tvIngredient.text = ingredient.ingredientName

            if(isSelectedItems){

                tvIngredient.setTextColor(ContextCompat.getColor(itemView.context , R.color.white))
                viewFrame.setBackgroundResource(R.drawable.shape_black_rounded)
                ivRemove.visibility = View.VISIBLE

            } else {
                tvIngredient.setTextColor(ContextCompat.getColor(itemView.context , R.color.black))
                viewFrame.setBackgroundResource(R.drawable.shape_rounded_frame_gray)
                ivRemove.visibility = View.GONE
            }

            // Tapping an unselected chip asks to add it, tapping a selected one asks to remove it
            itemView.setOnClickListener {

                listener.onItemClicked(ingredient, !isSelectedItems)
            }
        }

    }

    interface ChipListener{
         fun onItemClicked(item: IngredientModel,shouldAddItem : Boolean)
    }
}
