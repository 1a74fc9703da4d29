/*
 * Shows a bottom sheet that offers the male and female string resources and reports the tapped
 * label to a GenderCLickListener. It reuses the country selection layout and CountryAdapter,
 * changes the title to the gender string, and relays the adapter's callback to onGenderSelected
 * before closing. The peek height is set to a quarter of the screen height.
 */
package com.garmelin.sayedaty.sections.authentication.registration

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.utils.Methods
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class GenderBottomSheet() : BottomSheetDialogFragment() {
    lateinit var listener: GenderCLickListener

    constructor(listener: GenderCLickListener) : this() {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Methods.closeIfRecreated(this, savedInstanceState)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(this.activity, R.layout.bottom_sheet_select_country, null)
        dialog.setContentView(contentView)

        val displayMetrics = activity!!.resources.displayMetrics

        val width = displayMetrics.widthPixels
        // This is a quarter of the screen height, truncated: a 2000-pixel-tall display gives a
        // 500-pixel peek height.
        val height = (displayMetrics.heightPixels * 0.25).toInt()
        // BottomSheetBehavior.from needs the view that carries the behavior, which is the parent
        // that setContentView placed the inflated layout into.
        val mBottomSheetBehavior = BottomSheetBehavior.from(contentView.parent as View)

        mBottomSheetBehavior.peekHeight = height

        val items = arrayListOf( getString(R.string.male), getString(R.string.female))

        contentView.findViewById<TextView>(R.id.tv_title).text = getString(R.string.gender)
        val rvCountry = contentView.findViewById<RecyclerView>(R.id.rv_countries)
        rvCountry.layoutManager = LinearLayoutManager(context)
        rvCountry.adapter = CountryAdapter(items, object : CountryAdapter.CountryCLickListener {
            override fun onCountrySelected(country: String) {
                listener.onGenderSelected(country)
                dismiss()
            }
        })
    }

    interface GenderCLickListener {
        fun onGenderSelected(gender: String)
    }

}
