/*
 * Shows a recipe's details as a RecyclerView list with three kinds of rows: a header with
 * preparation time and servings, an image pager with chef, cuisine, categories and action buttons,
 * and a tab row that switches between ingredients and preparation HTML. getItemViewType maps each
 * entry's class to a view type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder and entry back to fill the views. Every row reads one shared
 * RecipeDetailsResult for favorite state, rating, video, URL and IDs, and the favorite callback
 * writes the new state back into it. Buttons start the comment and step-by-step activities, or
 * hand the work to helper listeners for favorite, share, rating and calendar.
 */
package com.garmelin.sayedaty.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.adapters.holders.HeaderHolder;
import com.garmelin.sayedaty.adapters.holders.PagerHolder;
import com.garmelin.sayedaty.adapters.holders.TabHolder;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.Gallery;
import com.garmelin.sayedaty.models.HeaderRecipe;
import com.garmelin.sayedaty.models.PagerRecipes;
import com.garmelin.sayedaty.models.RecipeCategory;
import com.garmelin.sayedaty.models.RecipeDetailsInterface;
import com.garmelin.sayedaty.models.RecipeDetailsResult;
import com.garmelin.sayedaty.models.TabRecipes;
import com.garmelin.sayedaty.sections.CommentActivity;
import com.garmelin.sayedaty.sections.ShowStepByStep;
import com.garmelin.sayedaty.sections.recipeDetails.RecipeDetailsActivity;
import com.garmelin.sayedaty.utils.AddRecipeToCalendar;
import com.garmelin.sayedaty.utils.CalendarClick;
import com.garmelin.sayedaty.utils.FavoriteClick;
import com.garmelin.sayedaty.utils.RateClick;
import com.garmelin.sayedaty.utils.ShareListener;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RecipeDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row entries in display order; each must be a HeaderRecipe, a PagerRecipes or a TabRecipes,
     * because binding casts by class.
     */
    private List<RecipeDetailsInterface> recipeDetailsInterfaces;
    /**
     * One result object shared by all rows and their click handlers, so changes made by a handler
     * are seen on the next bind.
     */
    private RecipeDetailsResult recipeDetailsResult;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int HEADER = 0;
    private final int IMAGE = 1;
    private final int TABS = 2;
    private Activity context;
    /**
     * Passed to the image pager adapter; it is set to true while building the image list when the
     * recipe has a video.
     */
    private boolean video = false;

    public RecipeDetailsAdapter(Activity context, List<RecipeDetailsInterface> recipeDetailsInterfaces, RecipeDetailsResult recipeDetailsResult) {
        this.recipeDetailsInterfaces = recipeDetailsInterfaces;
        this.recipeDetailsResult = recipeDetailsResult;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return recipeDetailsInterfaces.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == HEADER) {
            View header = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_recipe_details, viewGroup, false);
            return new HeaderHolder(header);
        } else if (viewType == IMAGE) {
            View header = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recipe_details_pager, viewGroup, false);
            return new PagerHolder(header);
        } else if (viewType == TABS) {
            View header = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recipe_details_tabs, viewGroup, false);
            return new TabHolder(header);
        }
        // getItemViewType only returns HEADER, IMAGE or TABS, so this return is not reached for
        // types that come from this adapter.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //if it is a header holder
        if (holder instanceof HeaderHolder) {
            final HeaderHolder headerHolder = (HeaderHolder) holder;
            //get data
            HeaderRecipe headerRecipe = (HeaderRecipe) recipeDetailsInterfaces.get(position);
            //set data
            headerHolder.getPreparingTime().setText(headerRecipe.getPreparingTime() + " " + context.getString(R.string.min));
            headerHolder.getServing().setText(headerRecipe.getServe() + " " + context.getString(R.string.people));

        } else if (holder instanceof PagerHolder) {
            final PagerHolder pagerHolder = (PagerHolder) holder;
            //get data
            PagerRecipes pagerRecipes = (PagerRecipes) recipeDetailsInterfaces.get(position);
            //set data with view
            pagerHolder.getChefName().setText(pagerRecipes.getChefName());
            pagerHolder.getCusineName().setText(pagerRecipes.getCusineName());
            pagerHolder.getComments().setTextLocale(Locale.ENGLISH);
            pagerHolder.getComments().setText("5");
            List<RecipeCategory> categoryList = pagerRecipes.getCategories();
            String categorytext;
            if (categoryList.size() > 0) {

                StringBuilder categoryName = new StringBuilder();

                for (RecipeCategory categoryClass: categoryList) {
                    categoryName.append(categoryClass.getCategoryName() +" \u060c ");
                }

                categorytext = categoryName.delete(categoryName.length()-2, categoryName.length()).toString();
            } else {
                categorytext = "";
            }
            pagerHolder.getCategoryName().setText(categorytext);

            // The icon comes from the shared result, which the favorite callback below updates, so
            // a rebound row shows the latest state.
            if(recipeDetailsResult.getIsFavorite() == 1){
                pagerHolder.getLike().setImageResource(R.drawable.ic_favorite_white_24dp);
            } else {
                pagerHolder.getLike().setImageResource(R.drawable.ic_favorite_border_white_24dp);
            }

            //get images for pager
            ArrayList<String> images = new ArrayList<>();
            // get images from gallery list
            boolean listGallery = null != pagerRecipes.getGalleryList() && pagerRecipes.getGalleryList().size() > 0;
            // Gallery images come first. The main image is added after them when there is a video,
            // and it is the only image when there is neither a gallery nor a video.
            if (listGallery) {
                for (Gallery gallery : pagerRecipes.getGalleryList()) {
                    images.add(gallery.getImage());
                }
            }
            //add the main image as the video item, or as the only image when there is no gallery
            if (!TextUtils.isEmpty(pagerRecipes.getVideo())) {
                if (listGallery) {
                    images.add(pagerRecipes.getImage());
                    video = true;
                } else {
                    images.add(pagerRecipes.getImage());
                    video = true;
                }
            }
            else if (!listGallery) {
                images.add(pagerRecipes.getImage());
            }

            //reverse image order since the viewPager is rtl
            for (int start = 0; start < images.size()/2 ; start ++) {
                Collections.swap(images, start, (images.size() - 1) - start);
            }

            // set the pager adapter
            pagerHolder.getGalleryPager().setAdapter(new ViewPagerImageAdapter(context, images, video, recipeDetailsResult.getVideo(), recipeDetailsResult.getVideoType(), true));
            pagerHolder.getGalleryPager().setRtlOriented(true);
            // The last index after the reversal holds the first image of the unreversed list, so
            // in the right-to-left pager the first image is the one shown.
            pagerHolder.getGalleryPager().setCurrentItem(images.size()-1);

            pagerHolder.getLike().setOnClickListener(new FavoriteClick(context, recipeDetailsResult) {
                @Override
                public void favoriteDone(int status) {
                    if(status == 1) {
                        pagerHolder.getLike().setImageResource(R.drawable.ic_favorite_white_24dp);
                    } else {
                        pagerHolder.getLike().setImageResource(R.drawable.ic_favorite_border_white_24dp);
                    }
                    // Writes the status into the shared result so that the icon chosen on the next
                    // bind matches what the user just set.
                    RecipeDetailsAdapter.this.recipeDetailsResult.setIsFavorite(status);
                }
            });
            pagerHolder.getShare().setOnClickListener(new ShareListener(context, recipeDetailsResult.getUrl()));

            //add recipe to calendar
            pagerHolder.getCalendar().setOnClickListener(new CalendarClick(context) {
                @Override
                public void setLabel(String label) {
                    // Uses the application context together with the recipe ID from the shared
                    // result and the label passed to setLabel.
                    new AddRecipeToCalendar(RecipeDetailsAdapter.this.context.getApplicationContext(), RecipeDetailsAdapter.this.recipeDetailsResult.getRecipeID(), label);
                }
            });

            //show comments
            pagerHolder.getComments().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, CommentActivity.class);
                    intent.setAction(RecipeDetailsActivity.class.getName());
                    intent.putExtra("recipeID", recipeDetailsResult.getRecipeID());
                    intent.putExtra("recipeTitle", recipeDetailsResult.getTitle());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                }
            });
            pagerHolder.getCommentIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, CommentActivity.class);
                    intent.setAction(RecipeDetailsActivity.class.getName());
                    intent.putExtra("recipeID", recipeDetailsResult.getRecipeID());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                }
            });

            // The rating bar only accepts touches when the user is logged in; otherwise it just
            // displays the rating.
            if (Prefs.getInstance(context).getLogin()) {
                pagerHolder.getRatingBar().setIsIndicator(false);
            } else {
                pagerHolder.getRatingBar().setIsIndicator(true);
            }

            //set rating to ratingBar
            if (!TextUtils.isEmpty(recipeDetailsResult.getRating())){
                pagerHolder.getRatingBar().setRating(Float.parseFloat(recipeDetailsResult.getRating()));
            } else {
                pagerHolder.getRatingBar().setRating(0f);
            }

            // Attached after setRating, so the rating set by this bind is not reported to this new
            // listener.
            pagerHolder.getRatingBar().setOnRatingBarChangeListener(new RateClick(context, recipeDetailsResult));

        } else {
            // Any entry that is neither HeaderRecipe nor PagerRecipes reaches this branch, so it
            // must be a TabRecipes or the cast throws.
            final TabHolder tabHolder = (TabHolder) holder;
            final TabRecipes tabRecipes = (TabRecipes) recipeDetailsInterfaces.get(position);

            // The step-by-step button starts hidden because the ingredients tab is the one
            // selected below.
            tabHolder.getStepByStep().setVisibility(View.GONE);
            tabHolder.getTabLayout().setTabTextColors(Color.parseColor("#000000"), Color.parseColor("#F17D0A"));

            // A row bound again starts from no tabs and no listener.
            tabHolder.getTabLayout().removeAllTabs();
            // Clearing the listeners before adding tabs means the old listener, which holds the
            // previous row's TabRecipes, cannot react when the new first tab is selected.
            tabHolder.getTabLayout().clearOnTabSelectedListeners();
            // The tab is selected while no listener is attached, so the ingredients HTML has to be
            // loaded directly just below.
            tabHolder.getTabLayout().addTab(tabHolder.getTabLayout().newTab().setText(context.getString(R.string.ingredients)), true);
            tabHolder.getTabLayout().addTab(tabHolder.getTabLayout().newTab().setText(context.getString(R.string.how_to_prepare)));

            if (!TextUtils.isEmpty(tabRecipes.getIngredients())) {
                tabHolder.getWebView().loadData(tabRecipes.getIngredients(), "text/html; charset=utf-8", "UTF-8");
            }

            tabHolder.getTabLayout().addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    if (tab.getPosition() == 0) {
                        tabHolder.getStepByStep().setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(tabRecipes.getIngredients())) {
                            tabHolder.getWebView().loadData(tabRecipes.getIngredients(), "text/html; charset=utf-8", "UTF-8");
                        }
                    } else {
                        // The step-by-step button is shown only on the preparation tab, and only
                        // when getHasSteps is 1.
                        if (recipeDetailsResult.getHasSteps() == 1) {
                            tabHolder.getStepByStep().setVisibility(View.VISIBLE);
                        } else {
                            tabHolder.getStepByStep().setVisibility(View.GONE);
                        }
                        String style = tabRecipes.getHowToPrepare();
                        if (!TextUtils.isEmpty(style)) {
                            // Each literal "<ol>" tag is replaced with a style block that numbers
                            // lists in arabic-indic digits, followed by a right-to-left "<ol>". An
                            // "<ol>" tag that has attributes does not match, so it keeps the
                            // default numbering.
                            String newSummary= style.replace("<ol>", " <style>\n" +
                                    "ol {list-style: arabic-indic;}" +
                                    "</style>" +
                                    "<ol style='direction: rtl' list-style='arabic-indic'>");
                            // Content is loaded only when there is text, so an empty field leaves
                            // the web view showing whatever it showed before.
                            tabHolder.getWebView().loadData(newSummary, "text/html; charset=utf-8", "UTF-8");
                        }
                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            //go to step by step activity
            tabHolder.getStepByStep().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Starts ShowStepByStep with the same recipe ID and title extras and the same
                    // flags as the comment screen.
                    intent.setClass(context, ShowStepByStep.class);
                    intent.setAction(RecipeDetailsActivity.class.getName());
                    intent.putExtra("recipeID", recipeDetailsResult.getRecipeID());
                    intent.putExtra("recipeTitle", recipeDetailsResult.getTitle());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is chosen from the entry's class alone. Anything that is not a header or a
        // pager entry is treated as a tab row, which must agree with the casts in
        // onBindViewHolder.
        if (recipeDetailsInterfaces.get(position) instanceof HeaderRecipe) {
            return HEADER;
        } else if (recipeDetailsInterfaces.get(position) instanceof PagerRecipes) {
            return IMAGE;
        } else {
            return TABS;
        }
    }
}
