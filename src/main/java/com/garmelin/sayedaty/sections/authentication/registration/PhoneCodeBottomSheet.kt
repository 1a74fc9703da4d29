/*
 * Shows a bottom sheet that lists dial codes from the countries.json asset and passes the tapped
 * code to the caller's listener. setupDialog loads the asset text, parses it as a JSON array and
 * collects each element's dialCode field in array order. It shows the codes through CountryAdapter
 * under the select_code title, relays a tap to listener and then closes the sheet. Only the
 * one-argument constructor sets the listener.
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
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.io.IOException

import org.json.JSONArray
import org.json.JSONObject

class PhoneCodeBottomSheet() : BottomSheetDialogFragment() {
    lateinit var listener: CountryCLickListener

    constructor(listener: CountryCLickListener) : this() {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is non-null only when the fragment is being recreated, and recreation
        // goes through the no-argument constructor, which assigns no listener.
        Methods.closeIfRecreated(this, savedInstanceState)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(this.activity, R.layout.bottom_sheet_select_country, null)
        dialog.setContentView(contentView)

        val countries = ArrayList<String>()

        val obj = JSONArray(loadJSONFromAsset())
        for (i in 0 until obj.length()) {
            val jsonObject = obj.get(i) as JSONObject
            // Only the dial code is kept, so a code shared by several countries appears as
            // separate rows, and the listener gets the code alone, not the country.
            countries.add(jsonObject.getString("dialCode"))
        }

        val rvCountry = contentView.findViewById<RecyclerView>(R.id.rv_countries)
        contentView.findViewById<TextView>(R.id.tv_title).text = getString(R.string.select_code)
        rvCountry.layoutManager = LinearLayoutManager(context)
        rvCountry.adapter = CountryAdapter(countries, object : CountryAdapter.CountryCLickListener {
            override fun onCountrySelected(country: String) {
                listener.onCountrySelected(country)
                dismiss()
            }
        })

    }

    fun loadJSONFromAsset(): String {
        return try {
            val inputStream = activity!!.assets.open("countries.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, Charsets.UTF_8)

        } catch (ex: IOException) {
            ex.printStackTrace()
            ""
        }
    }

    interface CountryCLickListener {
        fun onCountrySelected(country: String)
    }

}
