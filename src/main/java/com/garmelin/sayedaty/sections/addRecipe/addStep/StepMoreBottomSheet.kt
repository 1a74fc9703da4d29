/*
 * Shows a bottom sheet with two choices for a recipe step, adding a new step or deleting this one,
 * and reports the tapped choice to an OnOptionListener before dismissing itself. The listener is
 * only set by the secondary constructor, so the sheet has to be built that way before it is shown.
 * onCreate hands the saved state to Methods.closeIfRecreated.
 */
package com.garmelin.sayedaty.sections.addRecipe.addStep

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.utils.Methods
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

@SuppressLint("RestrictedApi")
class StepMoreBottomSheet() : BottomSheetDialogFragment() {
    /**
     * Must be set before an option is tapped; reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: OnOptionListener

    constructor(listener: OnOptionListener) : this() {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Methods.closeIfRecreated(this, savedInstanceState)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        val view = View.inflate(activity, R.layout.bottom_sheet_step_more, null)

        dialog.setContentView(view)

        val tvAddNewStep: TextView = view.findViewById(R.id.tv_add_new_step)
        val tvDeleteStep: TextView = view.findViewById(R.id.tv_delete_step)

        tvAddNewStep.setOnClickListener {
            listener.onAddNewStepClicked()
            dismiss()
        }

        tvDeleteStep.setOnClickListener {
            listener.onDeleteStepClicked()
            dismiss()
        }
    }

    interface OnOptionListener {
        fun onAddNewStepClicked()
        fun onDeleteStepClicked()
    }
}
