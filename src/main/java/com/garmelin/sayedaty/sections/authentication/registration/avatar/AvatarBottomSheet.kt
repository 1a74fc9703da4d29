/*
 * Shows a horizontal bottom sheet of five avatar drawables and returns the chosen drawable
 * resource ID to the caller when the save button is pressed. AvatarListAdapter holds the current
 * choice, starting from the selectedAvatar passed in. tv_clear just closes the sheet, while
 * tv_show reads the adapter's choice, sends it to onSaveCLicked and closes. The sheet peeks at a
 * quarter of the screen height.
 */
package com.garmelin.sayedaty.sections.authentication.registration.avatar

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.utils.ImageLoader
import com.garmelin.sayedaty.utils.Methods
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AvatarBottomSheet() : BottomSheetDialogFragment() {
    lateinit var listener: AvatarsClickListener
    /**
     * This holds a drawable resource ID, not a list index. It defaults to 0 when no avatar is
     * passed in, and 0 is never a valid resource ID, so no row starts marked.
     */
    var selectedAvatar = 0

    constructor(listener: AvatarsClickListener, selectedAvatar: Int) : this() {
        this.listener = listener
        this.selectedAvatar = selectedAvatar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Methods.closeIfRecreated(this, savedInstanceState)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(this.activity, R.layout.bottom_sheet_avatar, null)
        dialog.setContentView(contentView)

        val displayMetrics = activity!!.resources.displayMetrics

        val width = displayMetrics.widthPixels
        val height = (displayMetrics.heightPixels * 0.25).toInt()
        val mBottomSheetBehavior = BottomSheetBehavior.from(contentView.parent as View)

        mBottomSheetBehavior.peekHeight = height

        val avatars = arrayListOf(
            R.drawable.avatar1, R.drawable.avatar2, R.drawable.avatar3, R.drawable.avatar4,
            R.drawable.avatar5
        )

        val rvAvatars = contentView.findViewById<RecyclerView>(R.id.rv_avatars)

        rvAvatars.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val adapter = AvatarListAdapter(avatars, ImageLoader(context), selectedAvatar)
        rvAvatars.adapter = adapter

        contentView.findViewById<TextView>(R.id.tv_clear).setOnClickListener {
            dismiss()
        }

        contentView.findViewById<TextView>(R.id.tv_show).setOnClickListener {
            // The adapter updates selectedAvatar on each tap, so this reads the latest choice, a
            // drawable ID that is passed on unchanged.
            val selectedAvatars = adapter.selectedAvatar
            if (selectedAvatars != -1) {
                listener.onSaveCLicked(selectedAvatars)
                dismiss()
            }
        }

    }

    interface AvatarsClickListener {
        fun onSaveCLicked(avatar: Int)
    }

}
