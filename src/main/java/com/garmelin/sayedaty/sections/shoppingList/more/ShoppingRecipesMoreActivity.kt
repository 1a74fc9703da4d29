/*
 * Shows the user's shopping list grouped under recipe headers and lets them delete ingredients one
 * at a time, by recipe, by current selection or all at once. onCreate builds the adapter with its
 * click callbacks, wires the more icon to a delete bottom sheet and loads data through fetchData,
 * which turns the server list into rows with generateData. Every delete first asks for
 * confirmation in a right-to-left dialog, then calls the removeFromShoppingList endpoint with
 * comma-joined ids. A single delete drops its row locally, while bulk deletes reload the whole
 * list, and any successful delete sets RESULT_OK for the calling screen.
 */
package com.garmelin.sayedaty.sections.shoppingList.more

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.ShoppingIngredient
import com.garmelin.sayedaty.models.ShoppingListMainResult
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.BaseActivity
import com.garmelin.sayedaty.sections.shoppingList.listing.ShoppingDeleteBottomSheet
import com.garmelin.sayedaty.sections.shoppingList.listing.ShoppingListingItem
import com.garmelin.sayedaty.utils.ImageLoader

class ShoppingRecipesMoreActivity : BaseActivity() {
    /**
     * Replaced with the server's raw ingredient list on each successful fetch; the adapter holds
     * the derived rows.
     */
    var items: ArrayList<ShoppingIngredient>? = arrayListOf()
    lateinit var shoppingListAdapter: ShoppingRecipesMoreAdapter
    /**
     * Taken from the "recipe_name" extra and used only to scroll to that recipe's first matching
     * row after loading.
     */
    var recipeName: String? = ""
    /**
     * Kept as a field so the fetch callback can scroll the list; the safe call in fetchData
     * tolerates it still being null.
     */
    var linearLayoutManager: LinearLayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_recipes_more)
        configureToolbar("")
        recipeName = intent.getStringExtra("recipe_name")
        val segmentIv = findViewById<ImageView>(R.id.iv_more)
        val rv = findViewById<RecyclerView>(R.id.rv_content)
        shoppingListAdapter = ShoppingRecipesMoreAdapter(
            ImageLoader(this),
            object : ShoppingRecipesMoreAdapter.OnItemClickListener {
                override fun onDeleteRecipeClicked(recipeName: String) {
                    // Rows without an ingredient, such as recipe headers, are filtered out first;
                    // the remaining rows of this recipe become an id list like "12,15,18".
                    val ids = shoppingListAdapter
                        .items
                        .filter {
                            it.shoppingIngredient != null
                        }.filter {
                            it.shoppingIngredient?.recipeName == recipeName
                        }.map {
                            it.shoppingIngredient?.id
                        }.joinToString(",")
                    // deleteAll is false here, so the dialog shows the selected-items title rather
                    // than the delete-all one.
                    deleteSelectedItems(ids, false)
                }

                override fun onDeleteItemClicked(shoppingIngredient: ShoppingIngredient, position: Int) {
                    deleteSelectedItem(shoppingIngredient, position)
                }
            }
        )
        segmentIv.setOnClickListener {
            val scheduledSheet =
                ShoppingDeleteBottomSheet(object : ShoppingDeleteBottomSheet.DeleteSheetListener {
                    override fun onClearAllClicked() {
                        // Takes every ingredient row regardless of recipe or selection, and passes
                        // deleteAll as true to pick the delete-all dialog title.
                        val ids = shoppingListAdapter
                            .items
                            .filter {
                                it.shoppingIngredient != null
                            }.map {
                                it.shoppingIngredient?.id
                            }.joinToString(",")
                        deleteSelectedItems(ids, true)
                    }

                    override fun onClearSelectedClicked() {
                        // Uses the adapter's current selection as it is; no header filter is
                        // applied here.
                        val ids = shoppingListAdapter
                            .selectedItems
                            .map {
                                it.shoppingIngredient?.id
                            }.joinToString(",")
                        deleteSelectedItems(ids, false)
                    }
                })
            scheduledSheet.show(supportFragmentManager, "")
        }
        // The adapter is assigned above before loading starts, because the fetch callback writes
        // rows into it.
        fetchData()
        linearLayoutManager = LinearLayoutManager(this)
        rv.layoutManager = linearLayoutManager
        rv.adapter = shoppingListAdapter
    }

    /**
     * Deletes one ingredient after confirmation; position is the adapter row to remove once the
     * server reports success.
     */
    private fun deleteSelectedItem(item: ShoppingIngredient, position: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(
            String.format(
                ("هل أنت متأكد من حذف هذا المكون من قائمة التسوق؟")
            )
        )
        builder.setPositiveButton(R.string.confirm) { _, _ ->
            showProgress()
            val url =
                "removeFromShoppingList?userID=" +
                        Prefs.getInstance(applicationContext).userID +
                        "&shoppingID=" + item.id
            @Suppress("UNCHECKED_CAST")
            object : RestClient<Any>(
                applicationContext,
                getString(R.string.base_url_post),
                url, Any::class.java
            ) {
                override fun internetError() {
                    hideProgress()
                    handleError(getString(R.string.internet_connection))
                }

                override fun onSuccess(data: Any) {
                    hideProgress()
                    // Removes the row locally instead of reloading, so position must still point
                    // at this ingredient when the request completes.
                    shoppingListAdapter.deleteItem(position)
                    // Tells the launching screen that the list changed.
                    setResult(Activity.RESULT_OK)
                }

                override fun onError(message: String) {
                    hideProgress()
                    handleError(message)
                }

                override fun onAuthentication(message: String) {}
            }
        }
        builder.setNegativeButton(R.string.cancel) { _, _ -> }
        val dialog = builder.create()
        // Show the dialog right-to-left
        dialog.setOnShowListener {
            try {
                dialog.window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        dialog.show()
    }

    /**
     * Shared confirmation and request path for bulk deletes; ids is a comma-separated list, and
     * the count shown in the message is the number of comma-separated pieces, so "4,9" shows 2.
     */
    fun deleteSelectedItems(ids: String, deleteAll: Boolean) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(if (deleteAll) getString(R.string.delete_all_shopping) else ("حذف المكونات التي تم تحديدها"))
        builder.setMessage(
            String.format(
                ("سيتم حذف (%s) مكون"),
                ids.split(",").size
            )
        )
        builder.setPositiveButton(R.string.confirm) { _, _ ->
            showProgress()
            val url =
                "removeFromShoppingList?userID=" +
                        Prefs.getInstance(applicationContext).userID +
                        "&shoppingID=" + ids
            @Suppress("UNCHECKED_CAST")
            object : RestClient<Any>(
                applicationContext,
                getString(R.string.base_url_post),
                url, Any::class.java
            ) {
                override fun internetError() {
                    hideProgress()
                    handleError(getString(R.string.internet_connection))
                }

                override fun onSuccess(data: Any) {
                    hideProgress()
                    // Reloads instead of removing rows one by one, which also rebuilds headers for
                    // recipes that lost all their ingredients.
                    fetchData()
                    setResult(Activity.RESULT_OK)
                }

                override fun onError(message: String) {
                    hideProgress()
                    handleError(message)
                }

                override fun onAuthentication(message: String) {}
            }
        }
        builder.setNegativeButton(R.string.cancel) { _, _ -> }
        val dialog = builder.create()
        // Show the dialog right-to-left
        dialog.setOnShowListener {
            try {
                dialog.window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        dialog.show()
    }

    /**
     * Loads the list, rebuilds the rows through generateData and hands them to the adapter; it
     * runs on creation, after each bulk delete and after a returning screen reports RESULT_OK.
     */
    fun fetchData() {
        showProgress()
        val url = "getShoppingList?userID=" + Prefs.getInstance(this).userID
        @Suppress("UNCHECKED_CAST")
        object : RestClient<ShoppingListMainResult>(
            this,
            getString(R.string.base_url_post),
            url, ShoppingListMainResult::class.java
        ) {
            override fun internetError() {
                hideProgress()
                handleError(getString(R.string.internet_connection))
            }

            override fun onSuccess(data: Any) {
                hideProgress()
                // A failed cast here would throw, since the client is built for
                // ShoppingListMainResult.
                items = (data as ShoppingListMainResult).data
                val listingItems = generateData(items)
                shoppingListAdapter.addItems(listingItems)
                // Scrolls to the first row whose recipeName equals the extra, then stops; nothing
                // scrolls when the extra is missing or no row matches.
                if (!recipeName.isNullOrEmpty()) {
                    for (i in listingItems.indices) {
                        if (!listingItems[i].recipeName.isNullOrEmpty() && listingItems[i].recipeName == recipeName) {
                            linearLayoutManager?.scrollToPosition(i)
                            break
                        }
                    }
                }
            }

            override fun onError(message: String?) {
                hideProgress()
                handleError(message)
            }

            override fun onAuthentication(message: String) {}
        }
    }

    // Groups ingredients by recipe, adding a header item before each recipe's ingredients
    fun generateData(data: List<ShoppingIngredient>?): ArrayList<ShoppingListingItem> {
        val shoppingIngredients: ArrayList<ShoppingListingItem> =
            ArrayList<ShoppingListingItem>()
        if (data != null) {
            // Ingredients with no recipe name are dropped, so they never appear in the list.
            data.filter {
                !it.recipeName.isNullOrEmpty()
            }.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.recipeName ?: it.id }).also { sortedData ->
                var recipeName: String? = ""
                for (i in sortedData.indices) {
                    val item = sortedData[i]
                    // The comparison is case-sensitive while the sort is not, so "Cake" and "cake"
                    // sort together but each gets its own header.
                    if (recipeName != sortedData[i].recipeName) {
                        // A header row carries the recipe name and image and no ingredient, which
                        // is why the delete callbacks skip rows whose ingredient is null.
                        shoppingIngredients.add(
                            ShoppingListingItem(
                                false,
                                null,
                                null,
                                null,
                                item.recipeName,
                                item.image
                            )
                        )
                        recipeName = item.recipeName
                    }
                    shoppingIngredients.add(
                        ShoppingListingItem(
                            false,
                            item,
                            null
                        )
                    )
                }
            }
        }
        return shoppingIngredients
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from a launched screen triggers a reload; other results leave the list
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            fetchData()
        }
    }
}
