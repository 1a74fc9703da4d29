/*
 * Camera and gallery start another activity for a result, and onActivityResult turns that result
 * into a Bitmap before calling back. The avatar, default-image and delete options call back
 * directly. The callback target is resolved anew on each call through communicator, and nothing is
 * called when none is found. The sheet dismisses itself after every option and every returned
 * result.
 */
package com.garmelin.sayedaty.sections.authentication.registration

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.View

import com.garmelin.sayedaty.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Lets the user take a photo, pick one from the gallery, choose an avatar or the default image, or
 * delete the current one (unless "extra_action_alter" is "action_add"), and hands the choice to the
 * ImageCommunicator: the one set, else the parent fragment or the activity that implements it.
 */
class ImageBottomSheet : BottomSheetDialogFragment() {

    /**
     * Both flags are read in setupDialog, so their setters must be called before the sheet is
     * shown.
     */
    private var withAvatar = false
    private var withDefaultImage = false
    /**
     * Not kept in arguments, so after the fragment is recreated this is null and communicator
     * falls back to the parent fragment or the activity.
     */
    private var imageCommunicator: ImageCommunicator? = null

    fun setWithAvatar(withAvatar: Boolean) {
        this.withAvatar = withAvatar
    }

    fun setWithDefaultImage(withDefaultImage: Boolean) {
        this.withDefaultImage = withDefaultImage
    }

    fun setImageCommunicator(imageCommunicator: ImageCommunicator) {
        this.imageCommunicator = imageCommunicator
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(this.activity, R.layout.bottom_sheet_image, null)
        dialog.setContentView(contentView)

        contentView.findViewById<View>(R.id.tv_camera).setOnClickListener {
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult, where REQUEST_CAMERA tells it apart from a gallery pick.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
        }
        contentView.findViewById<View>(R.id.tv_gallery).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_GALLERY)
        }
        contentView.findViewById<View>(R.id.tv_avatar).apply {
            visibility = if (withAvatar) View.VISIBLE else View.GONE
            setOnClickListener { communicator()?.onSelectAvatarClicked(); dismiss() }
        }
        contentView.findViewById<View>(R.id.tv_default_image).apply {
            visibility = if (withDefaultImage) View.VISIBLE else View.GONE
            setOnClickListener { communicator()?.onImageDefaultImageSelected(); dismiss() }
        }
        contentView.findViewById<View>(R.id.tv_delete_image).apply {
            // With no arguments at all, or with any other action value, the delete option shows;
            // only "action_add" hides it.
            visibility = if (arguments?.getString(EXTRA_ACTION) == ACTION_ADD) View.GONE else View.VISIBLE
            setOnClickListener { communicator()?.onImageDeleted(); dismiss() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture or pick, or a result with no intent, skips the callbacks but still
        // dismisses the sheet.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CAMERA) {
                // With no output file requested, the camera app returns only a small preview
                // Bitmap in the "data" extra; when that extra is absent, null is passed on.
                communicator()?.onImageTakenResult(data.extras?.get("data") as Bitmap?)
            } else if (requestCode == REQUEST_GALLERY) {
                // use closes the stream after decoding. A result with no URI gives a null photo,
                // and so does a stream that BitmapFactory cannot decode.
                val photo = data.data?.let { uri ->
                    requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                }
                communicator()?.onImageFromGalleryResult(photo)
            }
        }
        dismiss()
    }

    private fun communicator(): ImageCommunicator? =
        imageCommunicator ?: parentFragment as? ImageCommunicator ?: activity as? ImageCommunicator

    interface ImageCommunicator {
        fun onImageTakenResult(photo: Bitmap?)

        fun onImageFromGalleryResult(photo: Bitmap?)

        fun onImageDefaultImageSelected()

        fun onImageDeleted()

        fun onSelectAvatarClicked()
    }

    companion object {
        private const val EXTRA_ACTION = "extra_action_alter"
        private const val ACTION_ADD = "action_add"
        /**
         * Request codes that onActivityResult compares to tell a camera result from a gallery
         * result.
         */
        private const val REQUEST_CAMERA = 21
        private const val REQUEST_GALLERY = 22

        @JvmStatic
        fun newInstance(withAvatar: Boolean): ImageBottomSheet {
            val sheet = ImageBottomSheet()
            sheet.setWithAvatar(withAvatar)
            return sheet
        }
    }
}
