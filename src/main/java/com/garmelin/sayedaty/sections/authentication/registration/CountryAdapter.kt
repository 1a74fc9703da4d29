/*
 * Binds a list of strings to rows inflated from row_country, showing each string in tv_country and
 * passing a tapped row's string to the listener given at construction. The bottom sheets in this
 * package reuse it for country names, dial codes and gender labels.
 */
package com.garmelin.sayedaty.sections.authentication.registration

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R

class CountryAdapter(val items: List<String>, val listener: CountryCLickListener) :
    RecyclerView.Adapter<CountryAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_country, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val country = items[position]
        holder.bind(country)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCountry: TextView = itemView.findViewById(R.id.tv_country)
        fun bind(country: String) {
            tvCountry.text = country
            // The click handler is set on every bind, so a recycled row replaces its old handler
            // and reports the string it currently shows.
            itemView.setOnClickListener {
                listener.onCountrySelected(country)
            }
        }

    }
    
    interface CountryCLickListener{
        fun onCountrySelected(country: String)
    }
}
