/*
 * Shows a bottom sheet with two clear options and passes the user's choice to a
 * DeleteSheetListener supplied by the caller.
 */
package com.garmelin.sayedaty.sections.shoppingList.listing

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.utils.Methods
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Offers clearing every item or only the selected ones. Each option notifies the listener, then
 * dismisses the sheet.
 */
class ShoppingDeleteBottomSheet() : BottomSheetDialogFragment() {
    /**
     * Assigned only by the secondary constructor. An instance built through the empty constructor
     * has no listener, so a click would throw UninitializedPropertyAccessException.
     */
    lateinit var listener: DeleteSheetListener

    constructor(listener: DeleteSheetListener) : this() {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved state is passed to Methods.closeIfRecreated so that it sees sheets re-created
        // through the empty constructor.
        Methods.closeIfRecreated(this, savedInstanceState)
    }


    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        // Inflated with no parent, since the dialog becomes its container.
        val contentView = View.inflate(activity, R.layout.bottom_sheet_shopping, null)

        dialog.setContentView(contentView)

        val tvClearAll = contentView.findViewById<TextView>(R.id.tv_clear_all)
        val tvClearDay = contentView.findViewById<TextView>(R.id.tv_clear_day)

        tvClearAll.setOnClickListener {
            listener.onClearAllClicked()
            dismiss()
        }

        tvClearDay.setOnClickListener {
            listener.onClearSelectedClicked()
            dismiss()
        }

    }

    interface DeleteSheetListener {
        fun onClearAllClicked()
        fun onClearSelectedClicked()
    }


}
