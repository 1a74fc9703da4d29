/*
 * Bottom sheet that lets the user pick recipe filters from five horizontal chip rows and reports
 * the result to a listener. Categories, cuisines and chefs come from the default Realm, which is
 * opened in onCreate and closed in onDestroy, while recipe types and cooking times are fixed
 * lists. The show button maps the selected titles back to ids and passes an AllRecipesFilters to
 * onShowClicked, and the clear button calls onClearClicked. Both buttons then dismiss the sheet.
 */
package com.garmelin.sayedaty.sections.advancedSearch

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.models.Category
import com.garmelin.sayedaty.models.Chef
import com.garmelin.sayedaty.models.Cusine
import com.garmelin.sayedaty.models.RecipeType
import com.garmelin.sayedaty.sections.allRecipes.AllRecipesFilters
import com.garmelin.sayedaty.utils.Methods
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.realm.Realm

class AdvancedSearchBottomSheet() : BottomSheetDialogFragment() {
    /**
     * Assigned only by the one-argument constructor, and both buttons call it, so it must be set
     * before the user taps either one.
     */
    lateinit var listener: AdvancedBottomSheetListener

    constructor(listener: AdvancedBottomSheetListener) : this() {
        this.listener = listener
    }

    lateinit var categoriesAdapter: AdvancedSearchAdapter
    lateinit var cuisinesAdapter: AdvancedSearchAdapter
    lateinit var recipeTypesAdapter: AdvancedSearchAdapter
    lateinit var cookingTimeAdapter: AdvancedSearchAdapter
    lateinit var chefsAdapter: AdvancedSearchAdapter
    var allRecipesFilter: AllRecipesFilters? = null
    var realm: Realm? = null
    /**
     * Read in setupDialog, so it must be changed before the dialog is set up. When it is false,
     * the category row and its heading are hidden and categoriesAdapter is never initialized.
     */
    var withCategories = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Methods.closeIfRecreated(this, savedInstanceState)
        // setupDialog queries through this instance, so it relies on onCreate having run first.
        realm = Realm.getDefaultInstance()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(activity, R.layout.bottom_sheet_advanced_search, null)
        dialog.setContentView(contentView)
        // The query results are kept and reused by the show button to map selected titles back to
        // ids.
        val categories = realm!!.where(Category::class.java).findAll()
        val cuisines = realm!!.where(Cusine::class.java).findAll()
        val chefs = realm!!.where(Chef::class.java).findAll()
        val recipeTypes = realm!!.where(RecipeType::class.java).findAll()
        val categoriesList = categories
        val cuisinesList = cuisines
        val chefsList = chefs

        val rvCategories = contentView.findViewById<RecyclerView>(R.id.rv_categories)
        val tvCategories = contentView.findViewById<TextView>(R.id.tv_categories)
        if (withCategories) {
            rvCategories.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // Chips show only titles, so selection is tracked by title, and the ids are recovered
            // later by matching those titles.
            categoriesAdapter = AdvancedSearchAdapter(categoriesList.map { it.title }, arrayListOf())
            rvCategories.adapter = categoriesAdapter
        } else {
            rvCategories.visibility = View.GONE
            tvCategories.visibility = View.GONE
        }
        val rvCuisine = contentView.findViewById<RecyclerView>(R.id.rv_cuisine)
        rvCuisine.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        cuisinesAdapter = AdvancedSearchAdapter(cuisinesList.map { it.title }, arrayListOf())
        rvCuisine.adapter = cuisinesAdapter

        val rvType = contentView.findViewById<RecyclerView>(R.id.rv_type)
        rvType.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recipeTypesAdapter = AdvancedSearchAdapter(
            listOf("وصفات بالفيديو", "وصفات خطوة بخطوة", "وصفات الأعضاء"),
            arrayListOf()
        )
        rvType.adapter = recipeTypesAdapter

        val rvCookingTime = contentView.findViewById<RecyclerView>(R.id.rv_cooking_time)
        rvCookingTime.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        cookingTimeAdapter =
            AdvancedSearchAdapter(mutableListOf("15", "30", "45", "60", "60 + "), arrayListOf())
        rvCookingTime.adapter = cookingTimeAdapter


        val rvChef = contentView.findViewById<RecyclerView>(R.id.rv_chef)
        rvChef.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        chefsAdapter = AdvancedSearchAdapter(chefsList.map { it.title }, arrayListOf())
        rvChef.adapter = chefsAdapter

        // Builds a new filter on each tap from the adapters' current selections.
        contentView.findViewById<TextView>(R.id.tv_show).setOnClickListener {
            allRecipesFilter = AllRecipesFilters()
            val selectedCategories = ArrayList<String>()

            // Skipped when categories are hidden, because categoriesAdapter is then uninitialized
            // and reading it would throw; in that case the list stays empty.
            if (withCategories)
                // Matching is by title, so categories that share a title are selected together.
                // For example, with titles A, A, B and chip A selected, the ids of the first two
                // are added.
                categoriesList.forEach {
                    if (categoriesAdapter.selectedItems.contains(it.title))
                        selectedCategories.add(it.id)
                }

            val selectedChefs = ArrayList<String>()
            chefsList.forEach {
                if (chefsAdapter.selectedItems.contains(it.title))
                    selectedChefs.add(it.id)
            }

            val selectedCuisines = ArrayList<String>()
            cuisinesList.forEach {
                if (cuisinesAdapter.selectedItems.contains(it.title))
                    selectedCuisines.add(it.id)
            }
            allRecipesFilter!!.categoryNames = selectedCategories
            allRecipesFilter!!.chefNames = selectedChefs
            allRecipesFilter!!.cusineNames = selectedCuisines
            // Recipe types and cooking times are passed as the selected labels themselves, with no
            // id lookup.
            allRecipesFilter!!.recipeTypes = recipeTypesAdapter.selectedItems
            allRecipesFilter!!.cookingTime = cookingTimeAdapter.selectedItems
            listener.onShowClicked(allRecipesFilter!!)
            dismiss()
        }
        // Clearing builds no filter and only notifies the listener before closing.
        contentView.findViewById<TextView>(R.id.tv_clear).setOnClickListener {
            listener.onClearClicked()
            dismiss()
        }
    }

    interface AdvancedBottomSheetListener {
        fun onShowClicked(allRecipesFilter: AllRecipesFilters)
        fun onClearClicked()
    }

    /**
     * Closes the Realm opened in onCreate, after which the query results used by the show button
     * are no longer valid.
     */
    override fun onDestroy() {
        super.onDestroy()
        realm?.close()
    }
}
