/*
 * Bottom sheet that lists the given ingredients and passes the tapped one to its own
 * IngredientCLickListener, then closes. setupDialog builds the content and links an
 * AddIngredientAdapter callback to this sheet's listener, so the two listener interfaces meet only
 * there.
 */
package com.garmelin.sayedaty.sections.shoppingList.addShoppingIngredient

import android.app.Dialog
import android.os.Bundle
import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.models.IngredientModel
import com.garmelin.sayedaty.utils.Methods
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AddIngredientBottomSheet() : BottomSheetDialogFragment() {
    lateinit var listener: IngredientCLickListener
    var ingredients = ArrayList<IngredientModel>()

    /**
     * This constructor is the only place listener is set. The no-arg constructor leaves listener
     * uninitialized and ingredients empty, so a sheet created that way shows no rows.
     */
    constructor(listener: IngredientCLickListener, ingredients: ArrayList<IngredientModel>) : this() {
        this.listener = listener
        this.ingredients = ingredients
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null savedInstanceState means the system rebuilt this fragment through the no-arg
        // constructor, and Methods.closeIfRecreated receives that bundle.
        Methods.closeIfRecreated(this, savedInstanceState)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val view = View.inflate(activity as Context?, R.layout.bottom_sheet_add_ingredient, null)
        dialog.setContentView(view)
        val rvIngredients = view.findViewById<RecyclerView>(R.id.rv_ingredients)
        rvIngredients.layoutManager = LinearLayoutManager(context)
        rvIngredients.adapter = AddIngredientAdapter(ingredients, object : AddIngredientAdapter.IngredientCLickListener {
            override fun onIngredientSelected(ingredient: IngredientModel) {
                // The sheet forwards the choice first and dismisses second, so the host gets the
                // ingredient before the sheet closes.
                listener.onIngredientelected(ingredient)
                dismiss()
            }
        })
    }

    interface IngredientCLickListener {
        fun onIngredientelected(ingredient: IngredientModel)
    }
}
