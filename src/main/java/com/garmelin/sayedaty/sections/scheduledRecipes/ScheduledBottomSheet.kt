/*
 * Bottom sheet with two clearing actions that passes each tap to a ScheduledSheetListener and then
 * closes itself.
 */
package com.garmelin.sayedaty.sections.scheduledRecipes

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.utils.Methods
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ScheduledBottomSheet() : BottomSheetDialogFragment() {
    lateinit var listener: ScheduledSheetListener

    /**
     * Only this constructor sets listener; an instance built with the no-argument constructor, as
     * the framework does when it restores fragments, has it unset, and a tap would throw
     * UninitializedPropertyAccessException.
     */
    constructor(listener: ScheduledSheetListener) : this() {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Methods.closeIfRecreated(this, savedInstanceState)
    }

    interface ScheduledSheetListener {
        fun onClearAllClicked()
        fun onClearDayClicked()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        val view = View.inflate(getActivity(), R.layout.bottom_sheet_scheduled, null);
        dialog.setContentView(view)
        val tv_clear_all=view.findViewById<TextView>(R.id.tv_clear_all)
        val tv_clear_day=view.findViewById<TextView>(R.id.tv_clear_day)

        // Each handler calls the listener before dismiss, so the callback runs before the sheet is
        // closed.
        tv_clear_all.setOnClickListener {
            listener.onClearAllClicked()
            dismiss()
        }

        tv_clear_day.setOnClickListener {
            listener.onClearDayClicked()
            dismiss()
        }
    }
}
