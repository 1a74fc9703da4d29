/*
 * Backs a RecyclerView of recipe steps followed by an add-step row, and keeps the shared items
 * list in step with what the user edits. Each row's type ordinal picks its view holder. Step rows
 * write typed text straight back into their item, and show either the step's bitmap or an
 * add-image button. Image picking is handed to StepClickListener with the row position, and
 * setStepImage stores the result. Adding and deleting steps change items in place and then refresh
 * the list, so anyone holding the same list sees the changes.
 */
package com.garmelin.sayedaty.sections.addRecipe.addStep

import android.app.AlertDialog
import android.graphics.Bitmap
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R

class StepsAdapter(
    val activity: AppCompatActivity,
    val items: ArrayList<AddStepListingItem>,
    val listener: StepClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The ordinal is matched in onCreateViewHolder: STEP gives 0 and ADD_STEP gives 1.
        return items[position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)

        when (viewType) {
            AddStepListingType.STEP.ordinal -> {
                val view = inflater.inflate(R.layout.row_recipe_step, parent, false)
                val stepViewHolder: StepViewHolder = StepViewHolder(view)
                // The watcher is attached once per holder, not once per bind, so it looks up the
                // holder's current position each time the text changes.
                stepViewHolder.etStep.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                        // adapterPosition is read at edit time, so the text lands on whichever
                        // item this recycled holder shows now.
                        items[stepViewHolder.adapterPosition].step = s.toString()
                    }
                })
                return stepViewHolder
            }
            AddStepListingType.ADD_STEP.ordinal -> {
                val view = inflater.inflate(R.layout.row_add_new_step, parent, false)
                return AddStepViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.row_add_new_step, parent, false)
                return AddStepViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (item.type == AddStepListingType.STEP) {
            holder as StepViewHolder
            // Numbering starts at 1, so the item at position 0 shows "1".
            holder.tvIndex.text = (position + 1).toString()
            val image: Bitmap? = item.image
            // The image container is shown only when the step has a bitmap; without one, only the
            // add-image button is visible.
            var isContainerImageVisible = false
            if (image != null) {
                holder.ivRecipe.setImageBitmap(image)
                holder.ivAddImage.visibility = View.GONE
                isContainerImageVisible = true
            } else {
                holder.ivAddImage.visibility = View.VISIBLE
            }

            holder.containerImage.visibility =
                if (isContainerImageVisible) View.VISIBLE else View.GONE

            // The bind-time position is passed on; setStepImage takes the same index as stepIndex.
            holder.ivAddImage.setOnClickListener {
                listener.onImageCLicked(position)
                holder.ivRecipe.setImageBitmap(null)
                holder.ivAddImage.visibility = View.VISIBLE
            }
            // This also fires the holder's TextWatcher, so a null step is stored back as an empty
            // string.
            holder.etStep.setText(item.step)
            holder.ivMore.setOnClickListener {
                val bottomSheetDialogFragment = StepMoreBottomSheet(object : StepMoreBottomSheet.OnOptionListener {
                    override fun onAddNewStepClicked() {
                        // The empty step goes directly after this one, and notifyDataSetChanged
                        // rebinds every row so the shown numbers and captured positions shift.
                        items.add(position + 1, AddStepListingItem("", null, null, AddStepListingType.STEP))
                        notifyDataSetChanged()
                    }

                    override fun onDeleteStepClicked() {
                        val builder = AlertDialog.Builder(holder.itemView.context)
                        builder.setTitle(holder.itemView.context.getString(R.string.are_you_sure_delete))
                        // Only the positive button removes the step at its bind-time position,
                        // then rebinds all rows so numbering stays right.
                        builder.setPositiveButton(R.string.yes) { _, _ ->
                            items.removeAt(position)
                            notifyDataSetChanged()
                        }
                        // The negative button only closes the dialog.
                        builder.setNegativeButton(R.string.no) { _, _ ->
                        }
                        val dialog: AlertDialog = builder.create()
                        // The dialog is switched to right-to-left layout once shown; any failure
                        // is printed and the dialog stays open.
                        dialog.setOnShowListener {
                            try {
                                val decorView: View? = dialog.window?.decorView
                                decorView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        dialog.show()
                    }
                })
                bottomSheetDialogFragment.show(activity.supportFragmentManager, "")
            }

            // Both the bitmap and its encoded form are cleared, so on rebind the row shows the
            // add-image button again.
            holder.ivDeleteImage.setOnClickListener {
                item.image = null
                item.encodedImage = null
                notifyItemChanged(position)
            }
        } else {
            holder as AddStepViewHolder
            holder.itemView.setOnClickListener {
                // The new step goes right before the trailing "add step" row
                items.add(items.size - 1, AddStepListingItem("", null, null, AddStepListingType.STEP))
                // The new step sits at size - 2: with 3 steps and the add row (size 4 to 5), it
                // lands at index 3 and the add row moves to 4. Only this insertion is announced,
                // because earlier rows keep their positions.
                notifyItemInserted(items.size - 2)
            }
        }
    }

    /**
     * stepIndex indexes items directly; the bitmap appears when that row rebinds, and the encoded
     * string is kept beside it.
     */
    fun setStepImage(photo: Bitmap?, encodedImage: String?, stepIndex: Int) {
        items[stepIndex].image = photo
        items[stepIndex].encodedImage = encodedImage
        notifyItemChanged(stepIndex)
    }

    /**
     * Blanks the text and images of every item but keeps all rows and their types, so the list
     * length stays the same.
     */
    fun clearItemsData() {
        items.forEach {
            it.step = ""
            it.image = null
            it.encodedImage = null
        }
        notifyDataSetChanged()
    }

    inner class StepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val etStep: EditText = itemView.findViewById(R.id.et_step)
        /**
         * ivDelete and ivMore both look up iv_more, so they refer to the same view.
         */
        val ivDelete: ImageView = itemView.findViewById(R.id.iv_more)
        val tvIndex: TextView = itemView.findViewById(R.id.tv_index)
        val containerImage: View = itemView.findViewById(R.id.container_image)
        val ivRecipe: ImageView = itemView.findViewById(R.id.iv_recipe)
        val ivDeleteImage: ImageView = itemView.findViewById(R.id.iv_delete_image)
        val ivAddImage: ImageView = itemView.findViewById(R.id.iv_add_image)
        val ivMore: ImageView = itemView.findViewById(R.id.iv_more)
    }

    inner class AddStepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Receives the position of the step whose add-image button was tapped.
     */
    interface StepClickListener {
        fun onImageCLicked(index: Int)
    }
}
