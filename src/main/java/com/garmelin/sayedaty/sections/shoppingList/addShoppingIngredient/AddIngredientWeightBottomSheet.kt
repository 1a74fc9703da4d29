/*
 * Bottom sheet that offers four fixed unit labels, passes the tapped one to its listener as the
 * weight, then closes. It reuses the country-picker layout and CountryAdapter, and changes only
 * the title, to R.string.weight.
 */
package com.garmelin.sayedaty.sections.shoppingList.addShoppingIngredient

import android.app.Dialog
import android.os.Bundle
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.sections.authentication.registration.CountryAdapter
import com.garmelin.sayedaty.utils.Methods
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AddIngredientWeightBottomSheet() : BottomSheetDialogFragment() {
    lateinit var listener: IngredientCLickListener

    /**
     * This constructor is the only place listener is set. The no-arg constructor, which the system
     * uses when it recreates the fragment, leaves listener uninitialized, so a tap would then
     * throw UninitializedPropertyAccessException.
     */
    constructor(listener: IngredientCLickListener) : this() {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Methods.closeIfRecreated(this, savedInstanceState)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val view = View.inflate(activity as Context?, R.layout.bottom_sheet_select_country, null)
        dialog.setContentView(view)
        val rvCountries = view.findViewById<RecyclerView>(R.id.rv_countries)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        tvTitle.setText(R.string.weight)
        rvCountries.layoutManager = LinearLayoutManager(context)
        // The labels are hard-coded here instead of read from resources, and the order they are
        // added is the order shown on screen.
        val list = ArrayList<String>();
        list.add("كيلو")
        list.add("غرام")
        list.add("مل")
        list.add("حبة")
        rvCountries.adapter = CountryAdapter(list, object : CountryAdapter.CountryCLickListener {
            // The parameter is named country because the adapter is reused, but it carries the
            // chosen unit label passed on as the weight.
            override fun onCountrySelected(country: String) {
                listener.onWeightSelected(country)
                dismiss()
            }
        })
    }

    interface IngredientCLickListener {
        fun onWeightSelected(weight: String)
    }
}
