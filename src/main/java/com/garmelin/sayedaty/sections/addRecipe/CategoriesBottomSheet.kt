/*
 * Lets the user pick a recipe category in a bottom sheet. A Realm opened in onCreate supplies
 * every stored Category title, which is listed through CountryAdapter. The chosen title is mapped
 * back to its id, and both go to the caller's listener before the sheet dismisses itself.
 * onDestroy closes the Realm.
 */
package com.garmelin.sayedaty.sections.addRecipe

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.models.Category
import com.garmelin.sayedaty.sections.authentication.registration.CountryAdapter
import com.garmelin.sayedaty.utils.Methods
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.realm.Realm

class CategoriesBottomSheet() : BottomSheetDialogFragment() {
    /**
     * Set only through the secondary constructor; the no-argument constructor leaves it
     * uninitialised.
     */
    lateinit var listener: CountryCLickListener

    constructor(listener: CountryCLickListener) : this() {
        this.listener = listener
    }

    var realm : Realm? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Methods.closeIfRecreated(this, savedInstanceState)
        realm = Realm.getDefaultInstance()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(activity, R.layout.bottom_sheet_select_country, null)
        dialog.setContentView(contentView)
        // Reads all categories from the Realm opened in onCreate, so onCreate must have run first.
        val result = realm!!.where(Category::class.java).findAll()
        contentView.findViewById<TextView>(R.id.tv_title).text = getString(R.string.select_category)
        val categoriesList = contentView.findViewById<RecyclerView>(R.id.rv_countries)
        categoriesList.layoutManager = LinearLayoutManager(context)
        categoriesList.adapter =
            CountryAdapter(result.map {
                    category ->
                category.title
            }, object : CountryAdapter.CountryCLickListener {
                override fun onCountrySelected(country: String) {
                    // Maps the title back to an id by scanning the same results. With no match the
                    // id stays "0", and with duplicate titles the last match wins.
                    var id = "0"
                    for(category in result){
                        if(category.title == country)
                            id = category.id
                    }
                    listener.onCountrySelected(country, id)
                    dismiss()
                }

            })
    }


    interface CountryCLickListener {
        fun onCountrySelected(category: String?,categoryId : String?)
    }

    /**
     * Closes the Realm instance opened in onCreate; each getDefaultInstance call needs its own
     * close.
     */
    override fun onDestroy() {
        super.onDestroy()
        realm?.close()
    }
}
