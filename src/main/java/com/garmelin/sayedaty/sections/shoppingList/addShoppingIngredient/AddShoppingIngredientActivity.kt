/*
 * Lets the user pick an ingredient and a weight from bottom sheets, type a quantity, and send them
 * to the server as a new shopping-list entry. onCreate starts the ingredient download first, then
 * wires up the fields. The list filled by fetchIngredients feeds the ingredient picker, and the
 * picker and weight sheets store their choices in selectedIngredient and selectedWeight. The
 * submit button reads that shared state into a multipart parameter map and hands it to a
 * RestClient. Every outcome except onAuthentication restores the button, and success closes the
 * screen with RESULT_OK.
 */
package com.garmelin.sayedaty.sections.shoppingList.addShoppingIngredient

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.IngredientMainResult
import com.garmelin.sayedaty.models.IngredientModel
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.BaseActivity
import com.google.android.material.textfield.TextInputEditText
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.content.ContentBody
import org.apache.http.entity.mime.content.StringBody

class AddShoppingIngredientActivity : BaseActivity() {

    /**
     * Filled by the onSuccess callback in fetchIngredients and handed to AddIngredientBottomSheet;
     * stays empty until that download succeeds.
     */
    val ingredients = ArrayList<IngredientModel>()
    /**
     * Null until the user picks from the sheet; submit sends ingredient fields only when this is
     * set.
     */
    var selectedIngredient: IngredientModel? = null
    /**
     * Set by the weight sheet and joined with the typed quantity into unitText on submit.
     */
    var selectedWeight: String? = null
    /**
     * Kept as a field rather than a local because fetchIngredients and the picker callback also
     * use it.
     */
    var etIngredientName: TextInputEditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_shopping_ingredient)
        configureToolbar("")

        fetchIngredients()

        val etWeight = findViewById<TextInputEditText>(R.id.etWeight)
        val etQuantity = findViewById<TextInputEditText>(R.id.etQuantity)
        etIngredientName = findViewById(R.id.etIngredientName)
        val btnSubmit = findViewById<Button>(R.id.btn_submit)
        val viewProgress = findViewById<View>(R.id.viewProgress)

        if (etIngredientName != null) {
            etIngredientName!!.setOnClickListener {
                // Taps before the ingredient list arrives, or after an empty result, open nothing.
                if (ingredients.isNotEmpty()) {
                    AddIngredientBottomSheet(object : AddIngredientBottomSheet.IngredientCLickListener {
                        override fun onIngredientelected(ingredient: IngredientModel) {
                            selectedIngredient = ingredient
                            etIngredientName?.setText(ingredient.ingredientName)
                        }

                    }, ingredients).show(supportFragmentManager, "")
                }
            }
        }

        etWeight!!.setOnClickListener {
            AddIngredientWeightBottomSheet(object : AddIngredientWeightBottomSheet.IngredientCLickListener {
                override fun onWeightSelected(weight: String) {
                    selectedWeight = weight
                    etWeight.setText(weight)
                }

            }).show(supportFragmentManager, "")
        }


        btnSubmit.setOnClickListener {
            // Swapping the button for the progress view prevents a second submit while the request
            // is running.
            viewProgress.visibility = View.VISIBLE
            btnSubmit.visibility = View.GONE

            val parameters: MutableMap<String, ContentBody> = HashMap()


            // The user ID is sent on every request, whether or not an ingredient was chosen.
            parameters["userID"] = StringBody(Prefs.getInstance(baseContext).userID,
                    ContentType.TEXT_PLAIN.withCharset("UTF-8"))
            // Ingredient ID and name are each added only when present, so a request can carry
            // either, both or neither.
            if (selectedIngredient != null) {

                if (selectedIngredient!!.ingredientID != null) {
                    parameters["ingredientID"] = StringBody(selectedIngredient!!.ingredientID,
                            ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                }

                if (selectedIngredient!!.ingredientName != null) {
                    parameters["ingredientName"] = StringBody(selectedIngredient!!.ingredientName!!,
                            ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                }

            }

            // For example, weight "kg" and quantity "2" give "kg 2", with the weight first.
            parameters["unitText"] = StringBody("$selectedWeight ${etQuantity.text}",
                    ContentType.TEXT_PLAIN.withCharset("UTF-8"))

            object : RestClient<Any>(applicationContext, getString(R.string.base_url_post) + "addToShoppingList", Any::class.java, parameters) {
                override fun internetError() {
                    viewProgress.visibility = View.GONE
                    btnSubmit.visibility = View.VISIBLE

                    handleError(getString(R.string.internet_connection))
                }

                override fun onSuccess(result: Any?) {
                    viewProgress.visibility = View.GONE
                    btnSubmit.visibility = View.VISIBLE

                    showToast(getString(R.string.added_to_shopping_list))

                    // RESULT_OK tells the launching screen that an item was added before this one
                    // closes.
                    setResult(Activity.RESULT_OK)
                    finish()

                }

                override fun onError(message: String?) {
                    viewProgress.visibility = View.GONE
                    btnSubmit.visibility = View.VISIBLE

                    handleError(message)
                }

                override fun onAuthentication(message: String?) {

                }
            }
        }

    }


    private fun fetchIngredients() {
        etIngredientName?.alpha = 0.5f
        object : RestClient<IngredientMainResult>(this, getString(R.string.base_url_v2), "getAllIngredients", IngredientMainResult::class.java) {
            override fun internetError() {
                handleError(getString(R.string.internet_connection))
            }

            override fun onSuccess(result: Any) {
                // Full opacity marks the name field as usable once the ingredient list has loaded.
                etIngredientName?.alpha = 1F
                val ingredientMainResult = result as IngredientMainResult
                ingredients.addAll(ingredientMainResult.data)
            }

            override fun onError(message: String?) {
                handleError(message)
            }

            override fun onAuthentication(message: String) {

            }
        }
    }


}
