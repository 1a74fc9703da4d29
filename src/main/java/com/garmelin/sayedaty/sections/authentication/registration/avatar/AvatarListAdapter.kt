/*
 * Shows avatar drawables as rows and keeps one of them marked as selected. The choice is tracked
 * twice: by drawable ID in selectedAvatar and by row position in selectedAvatarIndex. Binding
 * shows the marker on the row whose drawable equals selectedAvatar, and a tap on another row moves
 * the selection and redraws both the old and new rows.
 */
package com.garmelin.sayedaty.sections.authentication.registration.avatar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.utils.ImageLoader

class AvatarListAdapter(
    val avatars: ArrayList<Int>, val imageLoader: ImageLoader,
    var selectedAvatar: Int
) :
    RecyclerView.Adapter<AvatarListAdapter.MyViewHolder>() {

    var selectedAvatarIndex: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_avatar, parent, false))
    }

    override fun getItemCount(): Int {
        return avatars.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val avatar = avatars[position]
        if (avatar == selectedAvatar) {
            holder.containerSelected.visibility = View.VISIBLE
            // remember where the preselected avatar is so it gets cleared on a new selection
            selectedAvatarIndex = position
        } else
            holder.containerSelected.visibility = View.GONE

        imageLoader.loadImage(avatar, holder.ivAvatar)
        holder.itemView.setOnClickListener {
            if (avatar != selectedAvatar) {
                selectedAvatar = avatar
                if (selectedAvatarIndex != -1)
                    // Rebinding the old row hides its marker because its drawable no longer equals
                    // selectedAvatar. For example, with row 2 selected, tapping row 4 refreshes
                    // rows 2 and 4.
                    notifyItemChanged(selectedAvatarIndex)
                selectedAvatarIndex = position
                notifyItemChanged(position)


            }
        }
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatar: ImageView = itemView.findViewById(R.id.iv_image)
        val containerSelected: View = itemView.findViewById(R.id.container_selected)

    }
}
