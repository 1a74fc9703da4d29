/*
 * Shows one tip or guide article passed in as JSON. onCreate decodes it with Gson and fills the
 * title, date and banner image. It renders the HTML description in a WebView styled by
 * getStyledFont and lists related recipes horizontally. It then loads two ad banners, top and
 * bottom, whose unit is picked from the is_tip extra.
 */
package com.garmelin.sayedaty.sections

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.RelatedRecipe
import com.garmelin.sayedaty.models.Tip
import com.garmelin.sayedaty.sections.recipeDetails.RecipeDetailsActivity
import com.garmelin.sayedaty.sections.recipeDetails.RelatedRecipesAdapter
import com.garmelin.sayedaty.utils.DateUtil
import com.garmelin.sayedaty.utils.ImageLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.gson.Gson
import com.squareup.picasso.Picasso

class TipDetailsActivity : BaseActivity() {
    companion object {
        /**
         * Key of the boolean extra that selects the tips ad unit; onCreate reads the same key as
         * the literal "is_tip".
         */
        const val IS_TIP = "is_tip"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tip_details)
        setToolbarAsUp(R.drawable.ic_white_navigation_back) { onBackPressed() }
        supportActionBar?.setDisplayShowTitleEnabled(false)
        var tipGson = Gson()
        // Decodes the "tip" extra, a JSON-serialised Tip, and every view below is filled from it.
        var tip = tipGson.fromJson<Tip>(intent.getStringExtra("tip"), Tip::class.java)
        showHeader("ASID_Tips_details");
        // Because && short-circuits, showPopUp runs only while the tipDetails flag is still true,
        // and the flag is cleared only once showPopUp returns true.
        if (Prefs.getInstance(applicationContext).tipDetails && showPopUp("ASID_Tips_details")) {
            Prefs.getInstance(applicationContext).tipDetails = false;
        }
        var shareButton = findViewById<ImageView>(R.id.share)
        var tipTitle = findViewById<TextView>(R.id.tip_title)
        var tipDate = findViewById<TextView>(R.id.date)
        var tipImageBanner = findViewById<ImageView>(R.id.tip_image)
        var tipDetails = findViewById<WebView>(R.id.tip_details_information)
        var relatedRecipes = findViewById<RecyclerView>(R.id.rv_related_recipes)
        tipTitle.text = tip.title;
        // Passes the dd/MM/yyyy pattern to DateUtil.parseDate and shows whatever string it
        // returns.
        var formattedDate = DateUtil.parseDate(tip.date, "dd/MM/yyyy")
        tipDate.text = formattedDate
        // Picasso is called only for a non-empty image; fit() sizes the bitmap to the ImageView
        // and centerCrop() trims the overflow.
        if (!TextUtils.isEmpty(tip.image)) {
            Picasso.get()
                .load(tip.image)
                .fit()
                .centerCrop()
                .into(tipImageBanner)
        }
        var details = tip.description
        if (details.isNotEmpty()) {
            tipDetails.settings.domStorageEnabled = true;
            tipDetails.settings.javaScriptEnabled = true;
            tipDetails.settings.mediaPlaybackRequiresUserGesture = false;
            tipDetails.loadDataWithBaseURL(
                "file:///android_asset/",
                getStyledFont("<html dir=\"rtl\" lang=\"\"><body>" + tip.description + "</body></html>"),
                "text/html",
                "UTF-8",
                null
            )
        }
        // Without related recipes the RecyclerView gets no layout manager or adapter, so it shows
        // nothing.
        if (tip.relatedRecipes != null && tip.relatedRecipes.isNotEmpty()) {
            relatedRecipes.layoutManager =
                LinearLayoutManager(baseContext, LinearLayoutManager.HORIZONTAL, false)
            var relatedRecipe = tip.relatedRecipes
            var picasso = ImageLoader(baseContext)
            var relatedAdapter =
                RelatedRecipesAdapter(relatedRecipe, picasso, object : RelatedRecipesAdapter.RecipeClickLister {
                    // Opening a related recipe passes only its relatedID, under the "recipeID"
                    // extra, to RecipeDetailsActivity.
                    override fun onRecipeClick(item: RelatedRecipe) {
                        var recipeDetailsActivity =
                            Intent(baseContext, RecipeDetailsActivity::class.java)
                        recipeDetailsActivity.putExtra("recipeID", item.relatedID)
                        startActivity(recipeDetailsActivity)
                    }
                })
            relatedRecipes.adapter = relatedAdapter
        }
        var adController = "";
        var isTip = intent.getBooleanExtra("is_tip",false);
        // A missing is_tip extra defaults to false, which picks the guide article ad unit.
        if(isTip){
            adController = "YOUR_TIPS_ARTICLE_AD_UNIT_ID";
        }else{
            adController = "YOUR_GUIDE_ARTICLE_AD_UNIT_ID";
        }
        val mAdManagerAdView = AdManagerAdView(this)
        var adContainer = findViewById<FrameLayout>(R.id.adManagerAdView)
        val adRequest = AdManagerAdRequest.Builder().build()
        // Tablets offer 728x90, 468x60 and fluid sizes; phones offer the standard banner and
        // 300x50. The bottom banner repeats this choice.
        if(isTablet()){
            mAdManagerAdView.setAdSizes(AdSize(728, 90), AdSize(468, 60),AdSize.FLUID);
        }else{
            mAdManagerAdView.setAdSizes(AdSize.BANNER, AdSize(300, 50));
        }

        mAdManagerAdView.adUnitId = adController
        mAdManagerAdView.loadAd(adRequest);
        adContainer?.addView(mAdManagerAdView)
        // A second AdManagerAdView reuses the top banner's request and unit and is placed in the
        // bottom container.
        val mAdManagerAdViewBottom = AdManagerAdView(this)
        var adContainerBottom = findViewById<FrameLayout>(R.id.adManagerAdViewBottom)
        if(isTablet()){
            mAdManagerAdViewBottom.setAdSizes(AdSize(728, 90), AdSize(468, 60),AdSize.FLUID);
        }else{
            mAdManagerAdViewBottom.setAdSizes(AdSize.BANNER, AdSize(300, 50));
        }

        mAdManagerAdViewBottom.adUnitId = adController
        mAdManagerAdViewBottom.loadAd(adRequest);
        adContainerBottom.addView(mAdManagerAdViewBottom)
    }

    /**
     * Prepends a style block that declares the Cairo semibold asset font as CustomFont and
     * justifies body text. It adds <body> or </body> only when the markup lacks them, checking in
     * lower case. Example: "hi" becomes the style plus "<body>hi</body>". The wrapped description
     * from onCreate already has both tags, so only the style is prepended, ahead of its <html>
     * tag.
     */
    fun getStyledFont(html: String): String {
        return "<style type=\"text/css\">@font-face {" +
                "font-family: CustomFont;" +
                "src: url(\"file:///android_asset/fonts/cairo_semibold.ttf\")" +
                "}" +
                "body {" +
                "font-family: CustomFont;" +
                "font-size: medium;" +
                "text-align: justify;" +
                "}" +
                "</style>" + (if(!html.toLowerCase().contains("<body>")) "<body>" else "") + "$html" + (if(!html.toLowerCase().contains("</body")) "</body>" else "")
    }
}
