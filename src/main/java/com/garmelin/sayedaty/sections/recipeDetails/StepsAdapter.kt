/*
 * Shows a list of step texts given as HTML, numbered from one, and renders each as plain text in
 * its row.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R

class StepsAdapter(val items: List<String>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return StepViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_recipe_detail_step, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The cast holds because onCreateViewHolder only ever creates StepViewHolder.
        val stepHolder = holder as StepViewHolder
        // Html.fromHtml with a mode flag exists only from API 24 (N), so older devices use the
        // single-argument form. toString() drops the styling spans, so tags such as <b> vanish and
        // only their text remains.
        val result = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Html.fromHtml(item, Html.FROM_HTML_MODE_LEGACY).toString()
        } else {
            Html.fromHtml(item).toString()
        }

        stepHolder.tvText.text = result
        stepHolder.tvIndex.text = (position + 1).toString()
    }

    inner class StepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvText = itemView.findViewById<TextView>(R.id.tv_text)
        val tvIndex = itemView.findViewById<TextView>(R.id.tv_index)
    }
}
