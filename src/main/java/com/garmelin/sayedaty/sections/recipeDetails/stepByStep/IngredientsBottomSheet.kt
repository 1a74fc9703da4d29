package com.garmelin.sayedaty.sections.recipeDetails.stepByStep

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.sections.recipeDetails.IngredientListingItem
import com.garmelin.sayedaty.sections.recipeDetails.IngredientsAdapter
import com.garmelin.sayedaty.utils.Methods
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The ingredient list is taken as a constructor property and handed unchanged to the adapter. A tick
 * adds the ingredient to the shopping list or removes it, as on the recipe screen.
 */
class IngredientsBottomSheet(val ingredientItems: List<IngredientListingItem> = emptyList()) : BottomSheetDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Methods.closeIfRecreated(this, savedInstanceState)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // Inflated with a null parent because setContentView on the dialog attaches it.
        val contentView: View = View.inflate(activity, R.layout.bottom_sheet_ingredients, null)
        dialog.setContentView(contentView)

        val rv_ingredients = contentView.findViewById<RecyclerView>(R.id.rv_ingredients)

        // The adapter and a vertical linear layout are rebuilt on every setupDialog call.
        val ingredientsAdapter = IngredientsAdapter(ingredientItems)
        val layoutIngredient = LinearLayoutManager(context)
        rv_ingredients.layoutManager = layoutIngredient
        rv_ingredients.adapter = ingredientsAdapter
        ingredientsAdapter.listener = ShoppingListTick(activity!!)
    }
}
