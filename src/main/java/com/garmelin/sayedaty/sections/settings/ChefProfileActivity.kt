/*
 * Shows the signed-in chef's profile: name, avatar and cover come from the local Realm User
 * record, and the chef's own recipes are fetched from the server into a list. If no User matches
 * the stored userID, the screen opens login and closes. Tapping the cover icon opens
 * ImageBottomSheet, whose callbacks store the chosen bitmap in mPhoto, show it at once and call
 * uploadCover. uploadCover posts the bitmap as multipart data and writes the returned image
 * address back into the User record. An AppBarLayout listener shrinks and then hides the profile
 * picture as the header collapses.
 */
package com.garmelin.sayedaty.sections.settings

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.adapters.RecipeListAdapter
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.CoverUpdateResponse
import com.garmelin.sayedaty.models.RecipeMainResult
import com.garmelin.sayedaty.models.User
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.BaseActivity
import com.garmelin.sayedaty.sections.addRecipe.AddRecipeActivity
import com.garmelin.sayedaty.sections.authentication.LoginActivity
import com.garmelin.sayedaty.sections.authentication.registration.ImageBottomSheet
import com.garmelin.sayedaty.utils.CompressImage
import com.garmelin.sayedaty.utils.ImageLoader
import com.google.android.material.appbar.AppBarLayout
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.content.ContentBody
import org.apache.http.entity.mime.content.FileBody
import org.apache.http.entity.mime.content.StringBody

class ChefProfileActivity : BaseActivity(), ImageBottomSheet.ImageCommunicator {

    /**
     * Bitmap picked in the bottom sheet and read by uploadCover; when it is null the upload
     * carries only the userID.
     */
    var mPhoto: Bitmap? = null
    /**
     * Kept as a field, unlike the other views, because the image callbacks set the picked bitmap
     * on it after onCreate has finished.
     */
    var background_image: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chef_profile)
        setToolbarAsUp(R.drawable.ic_white_navigation_back) { onBackPressed() }
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val iv_profile = findViewById<ImageView>(R.id.iv_profile)
        background_image = findViewById<ImageView>(R.id.background_image)
        val iv_add_cover_image = findViewById<ImageView>(R.id.iv_add_cover_image)
        val iv_settings = findViewById<ImageView>(R.id.iv_settings)
        val tv_name = findViewById<TextView>(R.id.tv_name)
        val tv_add_recipe = findViewById<TextView>(R.id.tv_add_recipe)
        val container_no_recipes = findViewById<View>(R.id.container_no_recipes)
        val rv_recipes = findViewById<RecyclerView>(R.id.rv_recipes)
        val app_bar_layout = findViewById<AppBarLayout>(R.id.app_bar_layout)
        val frame_profile_pic = findViewById<FrameLayout>(R.id.frame_profile_pic)

        // The profile is read only from the local database, keyed by the userID saved in Prefs.
        val user = realm.where(User::class.java)
                .equalTo("userID", Prefs.getInstance(this).userID)
                .findFirst()

        val imageLoader = ImageLoader(this)

        // Without a stored User there is nothing to show, so login opens and this activity
        // finishes; the return keeps the rest of onCreate from using a null user.
        if(user == null){
            startActivity(Intent(baseContext, LoginActivity::class.java))
            finish()
            return
        }

        //load image, if exists
        if(!user.image.isNullOrEmpty())
            // A null or empty image address falls back to a bundled drawable, so both image views
            // always get an image.
            imageLoader.loadImage(user.image, iv_profile)
        else
            imageLoader.loadImage(R.drawable.ic_account_circle_gray_24dp, iv_profile)

        if(!user.coverImage.isNullOrEmpty())
            imageLoader.loadImage(user.coverImage, background_image)
        else
            imageLoader.loadImage(R.drawable.default_cover, background_image)

        // When firstName is null or empty the name view keeps its layout text; otherwise it shows
        // the first and last name joined by a space.
        if(!TextUtils.isEmpty(user.firstName)){
            tv_name.text = user.firstName + " " + user.lastName
        }

        iv_settings.setOnClickListener { startActivity(Intent(this@ChefProfileActivity, SettingsActivity::class.java)) }
        tv_add_recipe.setOnClickListener {
            startActivity(Intent(baseContext, AddRecipeActivity::class.java))
        }
        iv_add_cover_image.setOnClickListener {
            showImageBottomSheet("action_add")
        }

        // The userID goes in the query string; the client object is created and not kept, and its
        // callbacks below fill the list.
        val uri = "getMyRecipes?userID=" + Prefs.getInstance(baseContext).userID
        val url = getString(R.string.base_url_post)
        object : RestClient<RecipeMainResult>(baseContext, url, uri, RecipeMainResult::class.java) {

            override fun internetError() {
                this@ChefProfileActivity.handleError(this@ChefProfileActivity.getString(R.string.internet_connection))
            }

            override fun onSuccess(response: Any) {
                this@ChefProfileActivity.hideProgress()
                val mainResult = response as RecipeMainResult

                // Null or empty data shows the no-recipes container and leaves the RecyclerView
                // without an adapter.
                if(mainResult.data.isNullOrEmpty()){
                    container_no_recipes.visibility = View.VISIBLE
                }else{
                    container_no_recipes.visibility = View.GONE
                    val adapter = RecipeListAdapter(this@ChefProfileActivity, mainResult.data, false, true, isTablet())
                    // The adapter reports an Int back; when it is 0, the empty-state container is
                    // shown again over the list.
                    adapter.setListener { i ->
                        if(i == 0){
                            container_no_recipes.visibility = View.VISIBLE
                        }
                    }
                    rv_recipes.layoutManager = LinearLayoutManager(baseContext)
                    rv_recipes.adapter = adapter
                }
            }

            override fun onError(message: String) {
                this@ChefProfileActivity.handleError(message)
            }

            override fun onAuthentication(message: String) {

            }
        }

        app_bar_layout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // verticalOffset runs from 0 when the header is fully open down to
                // -totalScrollRange when it is fully collapsed, so an equal absolute value means
                // fully collapsed.
                if (Math.abs(verticalOffset) == app_bar_layout.totalScrollRange) {
                    // Not visible - hide it!
                    frame_profile_pic.visibility = View.INVISIBLE
                } else if (verticalOffset == 0) {
                    // Fully expanded - restore full size
                    frame_profile_pic.visibility = View.VISIBLE
                    // On full expansion, scale and alpha are reset to 1 so the picture regains its
                    // normal look after being shrunk.
                    frame_profile_pic.animate().scaleX(1.0f).setDuration(100)
                    frame_profile_pic.animate().scaleY(1.0f).setDuration(100)
                    frame_profile_pic.animate().alpha(1.0f).setDuration(0)
                } else {
                    frame_profile_pic.visibility = View.VISIBLE
                    // Shrink down to half size as the bar collapses
                    val scale = 1.0f - -verticalOffset.toFloat() / app_bar_layout.totalScrollRange * 0.5f

                    frame_profile_pic.animate().scaleX(scale)
                    frame_profile_pic.animate().scaleY(scale)
                }
            }
        })
    }


    /**
     * Builds multipart parameters holding the userID and, if mPhoto is set, the compressed bitmap
     * bytes written to upload.png in the app's external files directory, then sends them to
     * changeCoverPhoto.
     */
    private fun uploadCover(){
        val uri = "changeCoverPhoto"

        // Create empty parameters to add
        val params = HashMap<String, ContentBody>()
        val userID = Prefs.getInstance(applicationContext).userID
        params["userID"] = StringBody(userID, ContentType.TEXT_PLAIN)
        if (mPhoto != null) {
            val imageData = CompressImage.getBytesFromBitmap(mPhoto)
            // Every upload uses the same file name, so writing through FileOutputStream overwrites
            // the previous upload's bytes.
            val file = File(this.getExternalFilesDir(null)?.absolutePath + "/upload.png")
            try {
                file.createNewFile()
                //write the bytes in file
                FileOutputStream(file).use { fos -> fos.write(imageData) }

                // Put data in the request
                params["image"] = FileBody(file)
            } catch (e: IOException) {
                // On an IOException the image part is left out, and the request still goes ahead
                // with only the userID.
                Log.d("ChefProfileActivity", "IO error")
            }
        }

        // Put all data in the request
        val url = getString(R.string.base_url_post) + uri
        object : RestClient<CoverUpdateResponse>(applicationContext, url, CoverUpdateResponse::class.java, params) {

            override fun internetError() {
                this@ChefProfileActivity.handleError(this@ChefProfileActivity.getString(R.string.internet_connection))
            }

            override fun onSuccess(response: Any) {
                val mainResponse = response as CoverUpdateResponse
                showToast(mainResponse.message)

                // The cover address from the response is saved to the local User so that later
                // visits load it from Realm; the transaction opens and commits even when no User
                // is found.
                val oldUser = realm.where(User::class.java)
                        .equalTo("userID", Prefs.getInstance(baseContext).userID).findFirst()
                realm.beginTransaction()
                if(oldUser != null){
                    oldUser.coverImage = mainResponse.image
                }
                realm.commitTransaction()
            }

            override fun onError(message: String) {
                handleError(message)
            }

            override fun onAuthentication(message: String) {

            }
        }
    }

    /**
     * The type string reaches the sheet through its arguments Bundle under extra_action_alter; the
     * user's choice comes back through the ImageCommunicator callbacks below.
     */
    fun showImageBottomSheet(type: String) {

        val bundle = Bundle()
        bundle.putString("extra_action_alter", type)
        val imageBottomSheet = ImageBottomSheet.newInstance(false)
        imageBottomSheet.setWithDefaultImage(true)
        imageBottomSheet.arguments = bundle
        imageBottomSheet.show(supportFragmentManager, "image_bottom_sheet")
    }

    /**
     * Camera and gallery results are handled the same way: show the bitmap at once, then upload
     * it. A null photo clears the view and uploads with no image part.
     */
    override fun onImageTakenResult(photo: Bitmap?) {
        mPhoto = photo
        background_image?.setImageBitmap(photo)
        uploadCover()
    }

    override fun onImageFromGalleryResult(photo: Bitmap?) {
        mPhoto = photo
        background_image?.setImageBitmap(photo)
        uploadCover()
    }

    /**
     * Only forgets the bitmap; the cover view keeps its current image and nothing is sent.
     */
    override fun onImageDeleted() {
        mPhoto = null
    }

    override fun onImageDefaultImageSelected() {
        // The default cover is read as a BitmapDrawable so it goes through the same
        // display-and-upload path as a picked photo.
        val myBitmap = (resources.getDrawable(R.drawable.default_cover, baseContext.theme) as BitmapDrawable).bitmap

        mPhoto = myBitmap
        background_image?.setImageBitmap(myBitmap)
        uploadCover()
    }

    override fun onSelectAvatarClicked() {

    }
}
