/*
 * Collects a new recipe (name, preparation time, number of people, category, main photo, grouped
 * ingredients and steps with optional pictures) and uploads it as a multipart request through
 * RestClient. Pictures come back from ImageBottomSheet through the ImageCommunicator callbacks.
 * The shared stepIndex field decides where each picture goes: -1 means the main photo, and any
 * other value is a step row in StepsAdapter. On submit, the two adapters are turned into JSON, the
 * form is checked, the main photo is written to a file and attached, and a successful reply resets
 * the form.
 */
package com.garmelin.sayedaty.sections.addRecipe

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.AddRecipeResult
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.BaseActivity
import com.garmelin.sayedaty.sections.addRecipe.addIngredient.AddIngredientListingItem
import com.garmelin.sayedaty.sections.addRecipe.addIngredient.AddIngredientListingType
import com.garmelin.sayedaty.sections.addRecipe.addIngredient.IngredientsAdapter
import com.garmelin.sayedaty.sections.addRecipe.addStep.AddStepListingItem
import com.garmelin.sayedaty.sections.addRecipe.addStep.AddStepListingType
import com.garmelin.sayedaty.sections.addRecipe.addStep.StepsAdapter
import com.garmelin.sayedaty.sections.authentication.registration.ImageBottomSheet
import com.garmelin.sayedaty.utils.CircleTransform
import com.garmelin.sayedaty.utils.CompressImage
import com.garmelin.sayedaty.utils.GetFullPath
import com.garmelin.sayedaty.utils.PermissionUtil
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.content.ContentBody
import org.apache.http.entity.mime.content.FileBody
import org.apache.http.entity.mime.content.StringBody
import org.json.JSONObject

class AddRecipeActivity : BaseActivity(), ImageBottomSheet.ImageCommunicator {

    /**
     * Main recipe picture set by the bottom-sheet callbacks. A non-null value is required to
     * submit, and it is the only image sent as a file.
     */
    var mPhoto: Bitmap? = null

    private var addImage: ImageView? = null
    private var iv_delete_image: ImageView? = null
    private var iv_recipe_image: ImageView? = null
    private var viewProgress: View? = null
    private var add_recipe: View? = null

    private var rvIngredients:RecyclerView?=null
    private var ingredientsAdapter:IngredientsAdapter?=null
    private var stepsAdapter:StepsAdapter?=null

    var et_category : EditText? = null

    var category : String? = null

    var mainLayout: LinearLayout? = null

    var imagePickerStarted = false
    /**
     * Request code that startImageIntent uses and onActivityResult matches.
     */
    private val PICK_IMAGE: Int = 1
    /**
     * Last path resolved from a gallery pick in onActivityResult.
     */
    private var path: String? = null
    /**
     * Target of the next picture from the bottom sheet: -1 for the main photo, otherwise the step
     * row index passed by StepsAdapter. It is set before every sheet is opened and is not reset
     * after a result.
     */
    private var stepIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_recipe)
        configureToolbar("")
        addImage = findViewById(R.id.add_recipe_image)
        mainLayout = findViewById(R.id.main_layout)
        et_category = findViewById(R.id.et_category)
        iv_delete_image = findViewById(R.id.iv_delete_image)
        iv_recipe_image = findViewById(R.id.iv_recipe_image)
        viewProgress = findViewById(R.id.viewProgress)
        add_recipe = findViewById(R.id.add_recipe)
        // Resetting stepIndex here is what routes the next picture to mPhoto instead of the last
        // step that was clicked.
        addImage!!.setOnClickListener {
            stepIndex = -1
            showImageBottomSheet("action_add")
        }


        var recipeName: TextInputEditText = findViewById(R.id.recipe_name)
        var timePreparation: TextInputEditText = findViewById(R.id.time_preparation)
        var numberPeople: TextInputEditText = findViewById(R.id.number_people)
        var categories: Spinner = findViewById(R.id.categories)

        val ingredientsView: RecyclerView = findViewById(R.id.rv_ingredients)
        // The list starts with three blank ingredient rows and a trailing ADD_INGREDIENT_SECTION
        // row. getIngredientsJson filters both blank rows and that row out.
        val ingredientsList:ArrayList<AddIngredientListingItem> = arrayListOf()
        ingredientsList.add(AddIngredientListingItem("", AddIngredientListingType.INGREDIENT))
        ingredientsList.add(AddIngredientListingItem("", AddIngredientListingType.INGREDIENT))
        ingredientsList.add(AddIngredientListingItem("", AddIngredientListingType.INGREDIENT))
        ingredientsList.add(AddIngredientListingItem("", AddIngredientListingType.ADD_INGREDIENT_SECTION))
        ingredientsAdapter = IngredientsAdapter(ingredientsList)
        ingredientsView.layoutManager = LinearLayoutManager(this)
        ingredientsView.adapter = ingredientsAdapter


        var rvSteps:RecyclerView = findViewById(R.id.rv_steps)
        // Same layout as the ingredients: three blank STEP rows and a trailing ADD_STEP row. Rows
        // left blank are skipped by getStepsJson.
        val stepsList:ArrayList<AddStepListingItem> = arrayListOf()
        stepsList.add(AddStepListingItem("",null,null,AddStepListingType.STEP))

        stepsList.add(AddStepListingItem("",null,null,AddStepListingType.STEP))

        stepsList.add(AddStepListingItem("",null,null,AddStepListingType.STEP))

        stepsList.add(AddStepListingItem("",null,null,AddStepListingType.ADD_STEP))
        stepsAdapter = StepsAdapter(this as AppCompatActivity ,stepsList, object: StepsAdapter.StepClickListener {
            override fun onImageCLicked(index: Int) {
                stepIndex = index
                showImageBottomSheet("action_add")
            }

        })
        rvSteps.layoutManager = LinearLayoutManager(this)
        rvSteps.adapter = stepsAdapter
        // Both lists sit inside the page's scrolling layout. Disabling their own nested scrolling
        // lets the page scroll as one unit.
        ViewCompat.setNestedScrollingEnabled(rvSteps, false)
        ViewCompat.setNestedScrollingEnabled(ingredientsView, false)


        et_category?.setOnClickListener {
            CategoriesBottomSheet(object : CategoriesBottomSheet.CountryCLickListener {
                // The sheet gives a display text and an id. Only the id is kept in category and
                // sent to the server, while the text is just shown in the field.
                override fun onCountrySelected(countryTxt: String?, categoryId: String?) {
                    category = categoryId
                    et_category?.setText(countryTxt)
                }
            }).show(supportFragmentManager, "")
        }

        // Clearing mPhoto makes the submit validation fail until a new main picture is chosen.
        iv_delete_image?.setOnClickListener {
            mPhoto =null
            iv_delete_image?.visibility = View.GONE
            iv_recipe_image?.setImageBitmap(mPhoto)
        }


        add_recipe?.setOnClickListener {
            // The predicate trims spaces and every control character at either end, so input made
            // only of whitespace counts as empty.
            val   recipeNameTxt =  recipeName.text.toString().trim { it <= ' ' }
            val   timePreparationTxt = timePreparation.text.toString().trim { it <= ' ' }
            val   numberPeopleTxt = numberPeople.text.toString().trim { it <= ' ' }

            val stepsJson = getStepsJson()
            val ingredientsJson = getIngredientsJson()


            //validation: the JSON must hold at least one ingredient and one step
            if (TextUtils.isEmpty(recipeNameTxt) || TextUtils.isEmpty(timePreparationTxt) || TextUtils.isEmpty(numberPeopleTxt)
                    || ingredientsJson.keys().asSequence().all { ingredientsJson.getString(it).isEmpty() } || stepsJson == "[]"
                    || mPhoto == null ||category.isNullOrEmpty()){
                showToast(getString(R.string.error_field_required))
                return@setOnClickListener
            }
            hideKeyboard()

            //api
            showProgress()

            // Every field is sent as a UTF-8 text part except the image, which is attached as a
            // file part below. groupIngredients and steps carry the JSON built from the adapters.
            var params: MutableMap<String, ContentBody> = HashMap()

            params.put("userID", StringBody(Prefs.getInstance(applicationContext).userID, ContentType.TEXT_PLAIN))
            params.put("recipeName", StringBody(recipeNameTxt, ContentType.TEXT_PLAIN.withCharset("UTF-8")))
            params.put("timeNeeded", StringBody(timePreparationTxt, ContentType.TEXT_PLAIN.withCharset("UTF-8")))
            params.put("nbPersons", StringBody(numberPeopleTxt, ContentType.TEXT_PLAIN.withCharset("UTF-8")))
            params.put("groupIngredients", StringBody( ingredientsJson.toString(), ContentType.TEXT_PLAIN.withCharset("UTF-8")))
            params.put("steps", StringBody(stepsJson, ContentType.TEXT_PLAIN.withCharset("UTF-8")))
            params.put("category", StringBody(category, ContentType.TEXT_PLAIN.withCharset("UTF-8")))

            Log.i("http", ingredientsJson.toString())
            Log.i("http", stepsJson.toString())


            // image from gallery or from camera
            val imageByte = CompressImage.getBytesFromBitmap(mPhoto)
            // Every submission overwrites the same DCIM/upload.png file. If writing it throws
            // IOException, the error is shown and nothing is sent.
            val fileDirectory = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/upload.png")
            try {
                if (!fileDirectory.exists()) {
                    fileDirectory.createNewFile()
                }
                FileOutputStream(fileDirectory).use { fos -> fos.write(imageByte) }
                params.put("image", FileBody(fileDirectory))
            } catch (e: IOException) {
                handleError(e.message)
                return@setOnClickListener
            }


            // The anonymous RestClient posts params to the addRecipe endpoint on the base POST URL
            // and reports back through the overrides below.
            object : RestClient<AddRecipeResult>(applicationContext, getString(R.string.base_url_post) + "addRecipe", AddRecipeResult::class.java, params) {
                override fun onAuthentication(authentication: String) {

                }

                override fun onSuccess(result: Any) {
                    // A reply counts as a success only when it carries a non-empty recipe id.
                    // Otherwise a generic error is shown and the form is left filled in.
                    hideProgress()
                    val recipe = result as AddRecipeResult
                    if(!TextUtils.isEmpty(recipe.getRecipeID())){
                        showToast(getString(R.string.recipe_added_succesfully))
                        resetFields()
                    }
                    else
                        showToast(getString(R.string.error))
                }

                override fun onError(errorMess: String?) {
                    // Both failure paths go through handleError with a message, and the form
                    // contents are kept.
                    handleError(errorMess)
                }

                override fun internetError() {
                    handleError(getString(R.string.internet_connection))
                }
            }


        }
    }

    /**
     * Clears the form after a successful upload. category and mPhoto go back to null, so the
     * next submit needs them chosen again.
     */
    fun resetFields(){
        var recipeName: TextInputEditText = findViewById(R.id.recipe_name)
        var timePreparation: TextInputEditText = findViewById(R.id.time_preparation)
        var numberPeople: TextInputEditText = findViewById(R.id.number_people)
        recipeName.setText("")
        timePreparation.setText("")
        numberPeople.setText("")
        // The adapters' clearItemsData calls empty the ingredient and step rows, including any
        // step pictures held there.
        iv_recipe_image?.setImageBitmap(null)
        stepsAdapter?.clearItemsData()
        ingredientsAdapter?.clearItemsData()
        category = null
        et_category?.setText("")
        mPhoto = null

    }


    /**
     * showProgress and hideProgress are always paired around the upload, so the submit button and
     * the progress view are never both visible.
     */
    override fun showProgress() {
        viewProgress?.visibility = View.VISIBLE
        add_recipe?.visibility = View.GONE
    }

    override fun hideProgress() {
        viewProgress?.visibility = View.GONE
        add_recipe?.visibility = View.VISIBLE
    }

    private fun getIngredientsJson() : JSONObject {
        // The result is built as a map from group header to a comma-joined string. For example,
        // rows salt, pepper, separator "Sauce", tomato give
        // {"other":"salt,pepper","Sauce":"tomato"}.
        var mapOfIngredients = HashMap<String, String>()

        var ingredientsList:ArrayList<AddIngredientListingItem> = ingredientsAdapter!!.getItems()
        // A separator with empty text is dropped here, so its ingredients merge into the group
        // before it instead of starting a new one.
        var nonEmptyIngredients = ingredientsList.filter {
            it.ingredient != null && it.ingredient!!.length > 0 && it.type != AddIngredientListingType.ADD_INGREDIENT_SECTION
        }



        // ingredients before the first separator are grouped under "other"
        var currentHeader = "other"
        var ingredientsTogether = ""
        for(item in nonEmptyIngredients){

            if(item.type == AddIngredientListingType.INGREDIENT){
                ingredientsTogether += item.ingredient + ","
            }
            else if(item.type == AddIngredientListingType.SEPERATOR){
                ingredientsTogether = ingredientsTogether.removeSuffix(",")
                // If a separator comes first, "other" is stored with an empty string. If two
                // separators share a header, the later put overwrites the earlier group.
                mapOfIngredients.put(currentHeader,ingredientsTogether)
                ingredientsTogether = ""
                currentHeader = item.ingredient!!
            }
        }

        // Closes the last open group, because the loop only stores a group when the next separator
        // arrives.
        ingredientsTogether = ingredientsTogether.removeSuffix(",")
        mapOfIngredients.put(currentHeader,ingredientsTogether)

        return JSONObject(mapOfIngredients)
    }

    private fun getStepsJson() : String {
        // Reads the adapter's rows directly. Each row already holds the Base64 image set by
        // setStepImage, so no encoding happens here.
        var steps:ArrayList<AddStepListingItem>? = stepsAdapter?.items

        val array = JsonArray()

        for(step in steps!!){
            val jsonObject  = JsonObject()
            val stepImgEncoded = step.encodedImage
            val stepTxt = step.step
            // Steps without text are skipped even if they have a picture. If no step has text the
            // result is "[]", which the submit validation rejects.
            if(stepTxt.isNullOrEmpty())
                continue
            jsonObject.addProperty("title", stepTxt)
            // The image is the step's encoded string, which stays null when no picture was chosen
            // for that step.
            jsonObject.addProperty("image", stepImgEncoded)

            array.add(jsonObject)
        }

        return array.toString()
    }

    /**
     * JPEG at quality 100, Base64 with the DEFAULT flag, which wraps lines. The result is embedded
     * in the steps JSON.
     */
    private fun encodeImage(bm: Bitmap): String? {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
    }

    // bottom sheet to select the image from gallery or the camera
    fun showImageBottomSheet( extra:String) {
        val manager: FragmentManager = supportFragmentManager  // For AppCompat use getSupportFragmentManager
        // The action string travels to the sheet under "extra_action_alter". The chosen picture
        // returns through onImageTakenResult or onImageFromGalleryResult, which read stepIndex.
        val bundle = Bundle()
        bundle.putString("extra_action_alter" , extra)

        //show bottom sheet fragment and handle action callback

        val sheet = ImageBottomSheet.newInstance(false);
        sheet.setArguments(bundle);
        sheet.show(manager, "image_bottom_sheet")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Handling images that selected
            if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
                val uri = data.data
                path = GetFullPath.getPath(applicationContext, uri)

                if (!TextUtils.isEmpty(path)) {
                    var imagePath = File(path)
                    // The picked file is shown on the add button as a circular crop. This path
                    // does not set mPhoto, so the submit check still needs a picture from the
                    // bottom sheet.
                    Picasso.get()
                            .load(imagePath)
                            .fit()
                            .centerCrop()
                            .transform(CircleTransform())
                            .into(addImage)


                } else {
                    showToast(getString(R.string.error))
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startImageIntent() {
        // A chooser that opens with a content picker and also offers the media store pick as an
        // extra option. Both are limited to images, and the result arrives in onActivityResult
        // with PICK_IMAGE.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickIntent.type = "image/*"
        val chooserIntent = Intent.createChooser(intent, "Select Image")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(pickIntent))

        startActivityForResult(chooserIntent, PICK_IMAGE)
    }

    /**
     * imagePickerStarted is reset on each result and set before launching, so startImageIntent runs at most once
     * even if permission(true) fires more than once.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        imagePickerStarted = false
        // Only request code 3 is handled here. Every other code is passed to the superclass.
        if (requestCode == 3) {
            object : PermissionUtil(grantResults) {
                override fun permission(isGranted: Boolean) {
                    if (isGranted) {
                        if (!imagePickerStarted) {
                            imagePickerStarted = true
                            startImageIntent()
                        }
                    } else {
                        // A plain snackbar with no action, because action is 0.
                        showSnackBar(mainLayout, R.string.permission_images_not_granted, Snackbar.LENGTH_SHORT, 0, 0, null)
                    }
                }
            }
        } else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

     /**
      * An action of 0 shows a plain message. Any other value adds a "yes" button that requests the
      * given permissions again with code request. layout must be non-null, and permissions must be
      * non-null when action is not 0.
      */
     fun showSnackBar(layout: View?, idString: Int, time: Int, action: Int, request: Int, permissions: Array<String>?) {
        if (action == 0) {
            Snackbar.make(layout!!, idString, time).show()
        } else {
            Snackbar.make(layout!!, idString, time).setAction(R.string.yes) { ActivityCompat.requestPermissions(this, permissions!!, request) }.show()
        }
    }




    // get image from the bottom sheet
    override fun onImageTakenResult(photo: Bitmap?) {
        // A value of -1 sets the main photo and shows its delete button. Any other value stores
        // the picture on that step, with its Base64 form, through setStepImage.
        if(stepIndex == -1){
            mPhoto = photo
            iv_delete_image?.visibility = View.VISIBLE
            iv_recipe_image?.setImageBitmap(photo)
        }
        else{
            var encodedImage:String? = null
            // A null photo clears the step's picture and its encoded string together.
            if(photo != null)
                encodedImage = encodeImage(photo)
            stepsAdapter?.setStepImage( photo, encodedImage, stepIndex)
        }
    }

    // get image from the bottom sheet
    override fun onImageFromGalleryResult(photo: Bitmap?) {
        // Applies the same routing as onImageTakenResult, for pictures chosen from the gallery.
        if(stepIndex == -1){
            mPhoto = photo
            iv_delete_image?.visibility = View.VISIBLE
            iv_recipe_image?.setImageBitmap(photo)
        }
        else{
            var encodedImage:String? = null
            if(photo != null)
                encodedImage = encodeImage(photo)
            stepsAdapter?.setStepImage( photo, encodedImage, stepIndex)
        }
    }

    /**
     * The remaining ImageCommunicator callbacks have no effect here. The main photo is removed
     * only with iv_delete_image.
     */
    override fun onImageDefaultImageSelected() {

    }

    override fun onImageDeleted() {

    }

    override fun onSelectAvatarClicked() {

    }
}
