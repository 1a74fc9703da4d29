/*
 * Builds a bottom sheet where the user writes a comment on a recipe, adds up to four pictures, and
 * uploads everything in one multipart request. Tapping a picture slot in CommentImagesAdapter
 * stores its position in selectedIndex and opens ImageBottomSheet, whose camera and gallery
 * callbacks put the returned bitmap into that slot. On submit, addImageToarams writes each filled
 * slot to a file, and the files go to RestClient with keys image1 to imageN and the text fields.
 * Progress and submit views swap while the request runs, success closes the sheet through a
 * dialog, and failures end in handleError.
 */
package com.garmelin.sayedaty.sections.recipeDetails.comments

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.models.User
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.authentication.registration.ImageBottomSheet
import com.garmelin.sayedaty.utils.CompressImage
import com.garmelin.sayedaty.utils.Methods
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.content.ContentBody
import org.apache.http.entity.mime.content.FileBody
import org.apache.http.entity.mime.content.StringBody

/**
 * Both ids are sent unchanged as the recipeID and userID text fields of the upload.
 */
class AddCommentBottomSheet(val recipeId: String = "", val userId: String = "") : BottomSheetDialogFragment(), ImageBottomSheet.ImageCommunicator {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Methods.closeIfRecreated(this, savedInstanceState)
    }

    /**
     * Slot tapped last, -1 until a tap; the image callbacks write into this slot, so they rely on
     * onImageCLicked having run first.
     */
    private var selectedIndex: Int = -1
    lateinit var commentImagesAdapter: CommentImagesAdapter
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(activity, R.layout.bottom_sheet_add_comment, null)
        dialog!!.setContentView(contentView)
        // Four null entries give four empty slots, and this list's size alone fixes how many
        // pictures can be attached.
        val images = arrayListOf<Bitmap?>()
        images.add(null)
        images.add(null)
        images.add(null)
        images.add(null)
        commentImagesAdapter = CommentImagesAdapter(images, object : CommentImagesAdapter.ImageClickListener {
            override fun onImageCLicked(index: Int) {
                selectedIndex = index
                showImageBottomSheet("action_add")
            }

        })
        val rvImages = contentView.findViewById<RecyclerView>(R.id.rv_images)
        val tvSubmit = contentView.findViewById<TextView>(R.id.tv_submit)
        val tvCancel = contentView.findViewById<TextView>(R.id.tv_cancel)
        val etComment = contentView.findViewById<EditText>(R.id.et_comment)
        val view_progress = contentView.findViewById<ProgressBar>(R.id.view_progress)

        rvImages.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvImages.adapter = commentImagesAdapter

        tvCancel.setOnClickListener { dismiss() }
        tvSubmit.setOnClickListener {
            val comment = etComment.text.toString().trim()
            val params: MutableMap<String, ContentBody> = HashMap()
            params["recipeID"] = StringBody(recipeId, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
            params["userID"] = StringBody(userId, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
            params["comment"] = StringBody(comment, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
            val coverImageKey = ArrayList<String>()
            val coverImageValue = ArrayList<FileBody>()
            // Keys are numbered from 1 and index moves only when a file was added, so slots
            // [bitmap, null, bitmap, null] give keys image1 and image2 with files upload0.png and
            // upload1.png.
            var index = 1
            for (item in commentImagesAdapter.items) {
                if (item != null) {
                    val key = "image" + index
                    val bitmap = item
                    addImageToarams(bitmap, coverImageValue)
                    // A picture whose file could not be written gets no key either.
                    if (coverImageValue.size == index) {
                        coverImageKey.add(key)
                        index++
                    }
                }
            }
            // imagesCount equals the number of keys, which matches the number of file bodies
            // because both lists grow in step.
            params["imagesCount"] = StringBody(coverImageKey.size.toString(), ContentType.TEXT_PLAIN.withCharset("UTF-8"))
            // Hiding submit while the request runs keeps it from being sent twice.
            view_progress.visibility = View.VISIBLE
            tvSubmit.visibility = View.GONE
            // Posts to base_url_post plus "rate", passing the text fields, the file bodies and
            // their keys as parallel lists.
            object : RestClient<User>(context, getString(R.string.base_url_post) + "rate", User::class.java,
                    params, coverImageValue, coverImageKey) {
                /**
                 * Putting submit back lets the user retry after a connection failure.
                 */
                override fun internetError() {
                    view_progress.visibility = View.GONE
                    tvSubmit.visibility = View.VISIBLE
                    handleError(getString(R.string.internet_connection))
                }

                override fun onSuccess(response: Any) {
                    // Submit stays hidden, since the sheet is about to close.
                    view_progress.visibility = View.GONE
                    // When the response arrives after the fragment has left its activity, no
                    // dialog is built.
                    if (activity != null) {

                        val builder = AlertDialog.Builder(activity)
                        builder.setMessage(getString(R.string.comment_added))
                        // The positive button shows a short toast and then closes the sheet.
                        builder.setPositiveButton(android.R.string.yes) { dialog, which ->
                            Toast.makeText(context,
                                    "\u0627\u0644\u0639\u0648\u062f\u0629", Toast.LENGTH_SHORT).show()
                            dismiss()
                        }
                        // Closing the dialog any other way, such as with back, closes the sheet as
                        // well.
                        builder.setOnDismissListener {
                            dismiss()
                        }
                        builder.show()

                    }
                }

                /**
                 * Putting submit back lets the user edit and send again.
                 */
                override fun onError(message: String?) {
                    view_progress.visibility = View.GONE
                    tvSubmit.visibility = View.VISIBLE
                    handleError(message)
                }

                override fun onAuthentication(message: String) {
                }
            }
        }


    }

    /**
     * The file name comes from how many bodies already exist, so successive calls write
     * upload0.png, upload1.png and so on in the public DCIM folder. On IOException nothing is
     * added, which is what the caller's size check detects.
     */
    private fun addImageToarams(item: Bitmap, coverImageValue: ArrayList<FileBody>) {
        val bytes: ByteArray = CompressImage.getBytesFromBitmap(item)
        // One file per image, since the bodies are only read when the request is sent
        val imageFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/upload" + coverImageValue.size + ".png")
        try {

            // An existing file is reused; FileOutputStream replaces its old content.
            if (!imageFile.exists()) {
                imageFile.createNewFile()
            }
            FileOutputStream(imageFile).use { fileOutputStream ->
                fileOutputStream.write(bytes)
            }
            val imageBody = FileBody(imageFile)
            coverImageValue.add(imageBody)

        } catch (e: IOException) {
            handleError(e.message)
        }
    }

    /**
     * Any non-null message other than the internet-connection text is replaced by the generic
     * error string, and null passes through unchanged. The toast is skipped when the fragment has
     * no context.
     */
    fun handleError(message: String?) {
        var messages = message
        if (message != null && message != getString(R.string.internet_connection)) {
            messages = getString(R.string.error)

        }
        if (context != null)
            Toast.makeText(context, messages, Toast.LENGTH_SHORT).show()

    }
    /**
     * The picker opens as a child fragment with the action under "extra_action_alter", and this
     * sheet is registered to receive its results.
     */
    fun showImageBottomSheet(extra: String) {
        val bundle = Bundle()
        bundle.putString("extra_action_alter", extra)
        val dialogFragment = ImageBottomSheet.newInstance(false)
        dialogFragment!!.arguments = bundle
        dialogFragment.setImageCommunicator(this)
        dialogFragment.show(childFragmentManager, "image_bottom_sheet")
    }

    /**
     * Stores the camera result in the tapped slot and redraws only that row; a null photo makes
     * the slot count as empty at submit.
     */
    override fun onImageTakenResult(photo: Bitmap?) {
        commentImagesAdapter.items.set(selectedIndex, photo)
        commentImagesAdapter.notifyItemChanged(selectedIndex)

    }

    /**
     * Gallery results take the same path as camera results.
     */
    override fun onImageFromGalleryResult(photo: Bitmap?) {
        commentImagesAdapter.items.set(selectedIndex, photo)
        commentImagesAdapter.notifyItemChanged(selectedIndex)
    }

    /**
     * Default-image, delete and avatar events leave the slots unchanged.
     */
    override fun onImageDefaultImageSelected() {
    }

    override fun onImageDeleted() {

    }

    override fun onSelectAvatarClicked() {

    }

}
