/*
 * RecyclerView adapter that shows ingredients by name and reports the tapped one to a listener
 * supplied by the caller. It reuses the country row layout and puts ingredientName into that
 * layout's tv_country text view.
 */
package com.garmelin.sayedaty.sections.shoppingList.addShoppingIngredient

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.models.IngredientModel

class AddIngredientAdapter(
    val items: List<IngredientModel>,
    val listener: IngredientCLickListener
) :
    RecyclerView.Adapter<AddIngredientAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_country, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // The adapter keeps the caller's list by reference, so changes the caller makes appear
        // after a notify call.
        return items.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCountry: TextView = itemView.findViewById<TextView>(R.id.tv_country)
        fun bind(ingredient: IngredientModel) {
            tvCountry.text = ingredient.ingredientName
            // A fresh listener is set on every bind, so a recycled row reports the ingredient it
            // currently shows, not the one it first displayed.
            itemView.setOnClickListener { listener.onIngredientSelected(ingredient) }
        }

    }

    interface IngredientCLickListener {
        fun onIngredientSelected(ingredient: IngredientModel)
    }
}
