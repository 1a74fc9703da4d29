/*
 * Shows the signed-in user's shopping list as one flat RecyclerView list: a recipe strip row, an
 * "add" row, then ingredient rows grouped under parent-name headers. fetchData requests
 * getShoppingList, then either shows the empty-state views or turns the result into rows with
 * generateData for ShoppingListAdapter. Every deletion first asks for confirmation, then calls
 * removeFromShoppingList. A single delete removes its row in place, while batch deletes fetch the
 * whole list again. Screens opened with startActivityForResult cause a refetch when they return
 * RESULT_OK.
 */
package com.garmelin.sayedaty.sections.shoppingList.listing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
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
import com.garmelin.sayedaty.sections.shoppingList.addShoppingIngredient.AddShoppingIngredientActivity
import com.garmelin.sayedaty.sections.shoppingList.more.ShoppingRecipesMoreActivity
import com.garmelin.sayedaty.utils.ImageLoader

class ShoppingListActivity : BaseActivity() {

    /**
     * Replaced by the data field of each successful fetch, so it can become null when the response
     * carries no data.
     */
    var items: ArrayList<ShoppingIngredient>? = arrayListOf()

    lateinit var shoppingListAdapter: ShoppingListAdapter
    /**
     * Both views are looked up in onCreate and are made visible only while the fetched list is
     * null or empty.
     */
    var btn_add_shopping: Button? = null
    var container_no_shopping: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_list)

        configureToolbar("")

        val iv_more = findViewById<ImageView>(R.id.iv_more)
        val rv_content = findViewById<RecyclerView>(R.id.rv_content)
        btn_add_shopping = findViewById(R.id.btn_add_shopping)
        container_no_shopping = findViewById(R.id.container_no_shopping)

        val context = this

        val activity = this

        // The adapter must be assigned before fetchData runs, because generateData calls
        // hasLastRecipe on it.
        shoppingListAdapter = ShoppingListAdapter(false, ImageLoader(context), object :
            ShoppingListAdapter.OnItemClickListener {
            // The adapter position is passed on so that a successful delete can remove just that
            // row without fetching again.
            override fun onDeleteItemClicked(item: ShoppingIngredient, position: Int) {
                deleteSelectedItem(item, position)
            }

            override fun onAddShoppingItemCLicked() {
                val intent = Intent(baseContext, AddShoppingIngredientActivity::class.java)
                // Request code 10 is for adding and 11 for the recipe screens, but
                // onActivityResult ignores the code and refetches for either.
                startActivityForResult(intent, 10)
            }

            override fun onRecipeClicked(recipeName: String) {
                val intent = Intent(baseContext, ShoppingRecipesMoreActivity::class.java)
                // The recipe_name extra tells the recipe screen which recipe to open;
                // onMoreRecipesClicked starts the same screen without it.
                intent.putExtra("recipe_name", recipeName)
                startActivityForResult(intent, 11)
            }

            override fun onMoreRecipesClicked() {
                val intent = Intent(baseContext, ShoppingRecipesMoreActivity::class.java)
                startActivityForResult(intent, 11)
            }

            override fun onRecipeDeleteClicked(itemName: String) {
                // Header, add and recipe-strip rows have no shoppingIngredient and are filtered
                // out. Only ingredients whose recipeName equals itemName exactly are kept. Their
                // ids are joined with commas, so ids 4 and 9 become "4,9".
                val items = shoppingListAdapter.items
                    .filter { it.shoppingIngredient != null }.filter { it.shoppingIngredient?.recipeName == itemName }
                    .map { it.shoppingIngredient?.id }

                deleteSelectedItems(items.joinToString(","), false)
            }
        })

        iv_more.setOnClickListener {
            // The bottom sheet offers two actions: clear every ingredient, or clear the rows
            // selected in the adapter.
            val bottomSheetDialog = ShoppingDeleteBottomSheet(object :
                ShoppingDeleteBottomSheet.DeleteSheetListener{
                override fun onClearAllClicked() {
                    val alertDialog = AlertDialog.Builder(activity)
                    alertDialog.setTitle(getString(R.string.delete_all_shopping))
                    // The count in this message covers ingredient rows only, not the add row, the
                    // recipe strip or family headers.
                    val items = shoppingListAdapter.items.filter { it.shoppingIngredient != null }
                    var txt = String.format("سيتم حذف (%s) مكون", items.size.toString())
                    alertDialog.setMessage(txt)
                    alertDialog.setPositiveButton(R.string.confirm) { dialog, id ->

                        val items = shoppingListAdapter.items.mapNotNull { it.shoppingIngredient?.id }

                        // deleteSelectedItems shows its own confirmation, so clearing everything
                        // asks twice: this dialog first, then the batch dialog.
                        deleteSelectedItems(items.joinToString(","), true)
                    }

                    alertDialog.setNegativeButton(R.string.cancel) { dialog, id ->
                        // close dialog
                    }

                    val dialog = alertDialog.create()
                    dialog.setOnShowListener {
                        try {
                            // The decor view is reached in the show listener, once the dialog
                            // window exists, and is forced right-to-left. A failure here is only
                            // printed, so the dialog still shows.
                            dialog.window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    dialog.show()
                }

                override fun onClearSelectedClicked() {
                    // selectedItems comes from the adapter's own selection state. These ids are
                    // joined the same way as in onRecipeDeleteClicked.
                    val ids = shoppingListAdapter.selectedItems.map { it.shoppingIngredient?.id }.joinToString(",")
                    deleteSelectedItems(ids, false)
                }

            })
            bottomSheetDialog.show(supportFragmentManager,"")
        }
        btn_add_shopping?.setOnClickListener {
            val intent = Intent(baseContext, AddShoppingIngredientActivity::class.java)
            startActivityForResult(intent, 10)
        }
        // The adapter is already assigned at this point, and attaching it to the RecyclerView
        // afterwards is enough because the rows are stored in the adapter.
        fetchData()

        rv_content.layoutManager = LinearLayoutManager(context)
        rv_content.adapter = shoppingListAdapter
    }

    /**
     * The request sends one shoppingID. On success only the row at position is removed, so the
     * recipe strip and family headers are not rebuilt until the next fetch.
     */
    private fun deleteSelectedItem(item: ShoppingIngredient, position: Int) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage("هل أنت متأكد من حذف هذا المكون من قائمة التسوق؟")
        alertDialog.setPositiveButton(R.string.confirm) { dialog, id ->

            this.showProgress()
            // The userID saved in Prefs is placed into the query string directly.
            val requestSubUrl = "removeFromShoppingList?userID=${
                Prefs.getInstance(applicationContext).userID
            }&shoppingID=${item.id}"
            // Nothing is called on this object after it is built, so RestClient issues the request
            // on its own and reports back through these overrides.
            object : RestClient<Any>(
                applicationContext,
                getString(R.string.base_url_post),
                requestSubUrl,
                Any::class.java
            ) {
                override fun internetError() {
                    hideProgress()
                    handleError(getString(R.string.internet_connection))
                }
                override fun onSuccess(response: Any) {
                    hideProgress()
                    shoppingListAdapter.deleteItem(position)
                }

                override fun onAuthentication(message: String) {

                }

                override fun onError(message: String) {
                    hideProgress()
                    handleError(message)
                }
            }
        }

        alertDialog.setNegativeButton(R.string.cancel) { dialog, id ->
            // close dialog
        }

        val dialog = alertDialog.create()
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
     * ids is a comma-separated list sent as the single shoppingID parameter. The count in the
     * message comes from splitting it, so "3,7,12" shows 3. deleteAll changes only the dialog
     * title.
     */
    fun deleteSelectedItems(ids: String, deleteAll: Boolean) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(if (deleteAll) getString(R.string.delete_all_shopping) else "حذف المكونات التي تم تحديدها")
        var txt = String.format("سيتم حذف (%s) مكون", ids.split(',').size)
        alertDialog.setMessage(txt)
        alertDialog.setPositiveButton(R.string.confirm) { dialog, id ->

            this.showProgress()
            val requestSubUrl = "removeFromShoppingList?userID=${
                Prefs.getInstance(applicationContext).userID
            }&shoppingID=$ids"
            object : RestClient<Any>(
                applicationContext,
                getString(R.string.base_url_post),
                requestSubUrl,
                Any::class.java
            ) {
                override fun internetError() {
                    hideProgress()
                    handleError(getString(R.string.internet_connection))
                }
                override fun onSuccess(response: Any) {
                    hideProgress()

                    // A full refetch follows because several rows, and possibly whole recipes and
                    // groups, may be gone.
                    fetchData()
                }

                override fun onAuthentication(message: String) {

                }

                override fun onError(message: String) {
                    hideProgress()
                    handleError(message)
                }
            }
        }

        alertDialog.setNegativeButton(R.string.cancel) { dialog, id ->
            // close dialog
        }

        val dialog = alertDialog.create()
        dialog.setOnShowListener {
            try {
                dialog.window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        dialog.show()
    }

    fun fetchData() {
        this.showProgress()
        val requestSubUrl = "getShoppingList?userID=${
            Prefs.getInstance(this).userID
        }"
        object : RestClient<ShoppingListMainResult>(
            this@ShoppingListActivity,
            getString(R.string.base_url_post),
            requestSubUrl,
            ShoppingListMainResult::class.java
        ) {
            override fun internetError() {
                hideProgress()
                handleError(getString(R.string.internet_connection))
            }

            override fun onSuccess(response: Any) {
                hideProgress()

                // The response is cast to ShoppingListMainResult, and its data replaces items.
                items = (response as ShoppingListMainResult).data

                if (items.isNullOrEmpty()) {
                    btn_add_shopping?.visibility = View.VISIBLE
                    container_no_shopping?.visibility = View.VISIBLE
                    shoppingListAdapter.clearAll()
                } else {
                    btn_add_shopping?.visibility = View.GONE
                    container_no_shopping?.visibility = View.GONE
                    // The overload without a recipe filter is used here, so every ingredient is
                    // listed.
                    shoppingListAdapter.addItems(generateData(items))
                }
            }

            override fun onAuthentication(message: String) {

            }

            override fun onError(message: String?) {
                hideProgress()
                handleError(message)
            }
        }
    }

    /**
     * Builds the rows in this order: the recipe strip at index 0, the add row at 1, then the
     * sorted ingredients with a family header before each new parentName.
     */
    fun generateData(
        items: List<ShoppingIngredient>?
    ): ArrayList<ShoppingListingItem> {
        val data: ArrayList<ShoppingListingItem> = ArrayList()
        data.add(ShoppingListingItem(isAddShoppingItem = true))

        // With null input the result holds only the add row and no recipe strip.
        if (items == null) return data

        var recipes = arrayListOf<ShoppingRecipeItem>()
        // Collects distinct non-empty recipe names in first-seen order, each with the image of the
        // first ingredient that names it.
        items.forEach { item ->
            item.recipeName?.let {
                if (it.isNotEmpty()) {
                    if (recipes.find { recipe -> recipe.recipeName == it } == null) {
                        recipes.add(ShoppingRecipeItem(it, item.image))
                    }
                }
            }
        }

        if (recipes.isNotEmpty()) {
            // An "all recipes" entry is put first, labelled with the number of distinct recipes
            // and reusing the first recipe's image.
            recipes.add(0, ShoppingRecipeItem(getString(R.string.all_shopping_recipes, recipes.size.toString()), recipes[0].recipeImage))
        }

        // Example: 7 distinct recipes plus the "all" entry make 8. Since 8 > 5, hiddenCount = 8 -
        // 6 = 2, the first 6 entries are kept and "(+2)" is appended, giving 7. With 4 recipes (5
        // entries) nothing is cut and hasLastRecipe becomes false.
        if (recipes.size > 5) {
            shoppingListAdapter.hasLastRecipe = true
            val hiddenCount: Int = recipes.size - 6

            recipes = ArrayList(recipes.subList(0,6))
            var moreTxt = String.format("(+%s)", (hiddenCount))
            recipes.add(
                recipes.size, ShoppingRecipeItem(moreTxt, recipes[0].recipeImage)
            )
        } else {
            shoppingListAdapter.hasLastRecipe = false
        }

        // Inserting at index 0 puts the recipe strip ahead of the add row that was added first.
        data.add(0, ShoppingListingItem(recipes = recipes))


        // Sorts case-insensitively by parentName, falling back to id, so ingredients with the same
        // parent sit next to each other.
        val sortItems: List<ShoppingIngredient> =
            items.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.parentName ?: it.id })

        // A header is added whenever parentName changes. Parents "Dairy", "Dairy", "Fruit" give
        // the header Dairy, two rows, the header Fruit, one row. Items without a parent get no
        // header of their own.
        var lastFamilyName = ""
        for (item in sortItems) {
            if (
                item.parentName != null &&
                lastFamilyName != item.parentName
            ) {
                lastFamilyName = item.parentName!!
                data.add(ShoppingListingItem(familyName = lastFamilyName))
            }

            data.add(ShoppingListingItem(shoppingIngredient = item))
        }

        return data
    }

    /**
     * Builds rows the same way as the first overload, but lists only the ingredients that match
     * recipeName. The recipe strip is still built from all items, and it is cut only when it holds
     * more than 6 entries.
     */
    fun generateData(
        items: List<ShoppingIngredient>?,
        recipeName: String
    ): ArrayList<ShoppingListingItem> {
        val data: ArrayList<ShoppingListingItem> = ArrayList()
        data.add(ShoppingListingItem(true))

        if (items == null) return data


        var recipes = arrayListOf<ShoppingRecipeItem>()
        items.forEach { item ->
            item.recipeName?.let {
                if (it.isNotEmpty()) {
                    if (recipes.find { recipe -> recipe.recipeName == it } == null) {
                        recipes.add(ShoppingRecipeItem(it, item.image))
                    }
                }
            }
        }

        if (recipes.isNotEmpty()) {
            recipes.add(0, ShoppingRecipeItem(getString(R.string.all_shopping_recipes, recipes.size.toString()), recipes[0].recipeImage))
        }

        if (recipes.size > 6) {
            shoppingListAdapter.hasLastRecipe = true

            recipes = ArrayList(recipes.subList(0,6))
            // After the cut the list holds 6 entries, so this label is built from that kept size.
            var moreTxt = String.format("(+%s)", (recipes.size - 0))
            recipes.add(
                recipes.size, ShoppingRecipeItem(moreTxt, recipes[0].recipeImage)
            )
        } else {
            shoppingListAdapter.hasLastRecipe = false
        }

        data.add(0, ShoppingListingItem(recipes = recipes))


        val sortItems: List<ShoppingIngredient> =
            items.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.parentName ?: it.id })

        var lastFamilyName = ""
        for (item in sortItems) {
            // An empty recipeName keeps every ingredient. Otherwise this is a substring test, so
            // "Cake" also matches "Chocolate Cake", and items with no recipeName are skipped.
            if (recipeName != "" && (item.recipeName?.contains(recipeName) != true)) {
                continue
            }
            if (
                item.parentName != null &&
                lastFamilyName != item.parentName
            ) {
                lastFamilyName = item.parentName!!
                data.add(ShoppingListingItem(familyName = lastFamilyName))
            }

            data.add(ShoppingListingItem(shoppingIngredient = item))
        }

        return data
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returning screen that reports RESULT_OK causes a refetch; a cancelled screen leaves
        // the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            fetchData()
        }
    }
}
