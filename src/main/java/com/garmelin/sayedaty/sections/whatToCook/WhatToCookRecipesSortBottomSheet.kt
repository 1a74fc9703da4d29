/*
 * Bottom sheet offering three sort choices (latest, most popular and most relevant), each reported
 * to an OnOptionListener. The view is built in setupDialog rather than onCreateView. Each choice
 * calls its listener method before dismissing the sheet.
 */
package com.garmelin.sayedaty.sections.whatToCook

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.utils.Methods
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class WhatToCookRecipesSortBottomSheet() : BottomSheetDialogFragment() {
    lateinit var listener: OnOptionListener

    /**
     * Only this constructor sets listener; a sheet built with the no-argument constructor needs
     * listener assigned before any option is tapped.
     */
    constructor(listener: OnOptionListener) : this() {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Methods.closeIfRecreated(this, savedInstanceState)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)


        // Inflated with no parent because the dialog itself becomes the container through
        // setContentView.
        val contentView = View.inflate(activity, R.layout.bottom_sheet_sort, null)
        dialog.setContentView(contentView)

        val tv_latest = contentView.findViewById<TextView>(R.id.tv_latest)
        val tv_most_popular = contentView.findViewById<TextView>(R.id.tv_most_popular)
        val tv_most_relavent = contentView.findViewById<TextView>(R.id.tv_most_relevant)

        tv_latest.setOnClickListener {
            listener.onLatestClicked()
            dismiss()
        }
        tv_most_popular.setOnClickListener {
            listener.onMostPopularClicked()
            dismiss()
        }
        tv_most_relavent.setOnClickListener {
            listener.onMostRelevantClicked()
            dismiss()
        }

    }


    interface OnOptionListener  {

        fun onLatestClicked()
        fun onMostPopularClicked()
        fun onMostRelevantClicked()
    }

}
