/*
 * Handles the tick on an ingredient row for a logged-in user by sending a request and reporting
 * only failures. A tick sends a multipart request whose ingredients part is a JSON array holding
 * just this ingredient. An untick puts userID and the id, as shoppingID, in the endpoint's query
 * string. Both go through Request, whose success and authentication callbacks do nothing, while
 * errors and a missing connection show a short toast.
 */
package com.garmelin.sayedaty.sections.recipeDetails.stepByStep

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.authentication.LoginActivity
import com.garmelin.sayedaty.sections.recipeDetails.IngredientsAdapter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.content.ContentBody
import org.apache.http.entity.mime.content.StringBody

/**
 * Sends a ticked ingredient to the shopping list (addToShoppingList) or takes an unticked one out
 * (removeFromShoppingList), with the same parts the recipe screen sends; a guest is sent to Login.
 */
class ShoppingListTick(private val activity: Activity) : IngredientsAdapter.IngredientClickListener {

    override fun onAddClicked(itemName: String, shouldAdd: Boolean, id: String, unitText: String, recipeId: String) {
        val prefs = Prefs.getInstance(activity)
        if (!prefs.login) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            return
        }
        if (shouldAdd) {
            // The ingredients part is a one-element array, for example
            // [{"ingredientID":"12","ingredientName":"Salt","unitText":"1 tsp"}].
            val ingredient = JsonObject()
            ingredient.addProperty("ingredientID", id)
            ingredient.addProperty("ingredientName", itemName)
            ingredient.addProperty("unitText", unitText)
            val ingredients = JsonArray()
            ingredients.add(ingredient)
            val parts = HashMap<String, ContentBody>()
            // Each part declares UTF-8 text, so names outside ASCII keep their characters in the
            // request body.
            parts["userID"] = StringBody(prefs.userID, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
            parts["recipeID"] = StringBody(recipeId, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
            parts["ingredients"] = StringBody(ingredients.toString(), ContentType.TEXT_PLAIN.withCharset("UTF-8"))
            Request(activity.getString(R.string.base_url_post) + "addToShoppingList", parts)
        } else {
            Request(activity.getString(R.string.base_url_post), "removeFromShoppingList?userID=${prefs.userID}&shoppingID=$id")
        }
    }

    /**
     * The two constructors choose RestClient's multipart form or its base-plus-endpoint form. No
     * reference is kept, so a sent request cannot be cancelled from here.
     */
    private inner class Request : RestClient<Any> {
        constructor(url: String, parts: Map<String, ContentBody>) : super(activity, url, Any::class.java, parts)
        constructor(base: String, endpoint: String) : super(activity, base, endpoint, Any::class.java)

        override fun onSuccess(result: Any?) {}

        override fun onError(message: String?) {
            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show()
        }

        override fun onAuthentication(message: String?) {}

        override fun internetError() {
            Toast.makeText(activity, R.string.internet_connection, Toast.LENGTH_SHORT).show()
        }
    }
}
