/*
 * Shows recipes in a RecyclerView with ad slots mixed in, and lets each row open its recipe,
 * toggle it as a favorite or delete it from the user's own recipes. Incoming recipes are wrapped
 * as RecipesListHolder entries in one list, and ad placeholders are inserted at indexes 3, 7 and
 * 11. getItemViewType, onCreateViewHolder and onBindViewHolder all read that same list, so adapter
 * positions count ads too. Flags set by the constructors pick the row behaviour: isMyRecipes turns
 * the heart into a delete button, favorite drops a row from the list once it is toggled, and
 * relevance shows a match label.
 */
package com.garmelin.sayedaty.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.Ad;
import com.garmelin.sayedaty.models.Recipe;
import com.garmelin.sayedaty.models.RecipesListHolder;
import com.garmelin.sayedaty.models.Result;
import com.garmelin.sayedaty.network.RestClient;
import com.garmelin.sayedaty.sections.recipeDetails.RecipeDetailsActivity;
import com.garmelin.sayedaty.utils.FavoriteClick;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;

public class RecipeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Ad> ads;
    /**
     * Told the remaining item count after a row is deleted from the user's recipes; it may stay
     * null, and then nothing is told.
     */
    private OnRemoveListener listener;
    /**
     * Mode flags fixed by the chosen constructor, each false by default, so the relevance
     * constructor leaves isTablet false and phone ad sizes are used.
     */
    private boolean favorite = false, isMyRecipes = false, relevance = false, isTablet = false;
    /**
     * Recipes and ad placeholders in display order; ad entries are created with a null recipe and
     * the ad flag set.
     */
    private List<RecipesListHolder> mainModels = new ArrayList<>();

    /**
     * Builds a plain recipe list, with favorite, isMyRecipes and relevance all left false.
     */
    public RecipeListAdapter(Activity activity, List<Recipe> mainModels, String category, boolean isTablet) {
        this.activity = activity;
        this.isTablet = isTablet;
        addAllRecipesAndAds(mainModels);
    }

    public RecipeListAdapter(Activity activity, List<Recipe> mainModels, boolean favorite, boolean isTablet) {
        this.favorite = favorite;
        this.activity = activity;
        this.isTablet = isTablet;
        addAllRecipesAndAds(mainModels);
    }


    /**
     * With isMyRecipes true, tapping a row's image does nothing and the heart becomes a delete
     * button.
     */
    public RecipeListAdapter(Activity activity, List<Recipe> mainModels, boolean favorite, boolean isMyRecipes, boolean isTablet) {
        this.favorite = favorite;
        this.activity = activity;
        this.isMyRecipes = isMyRecipes;
        this.isTablet = isTablet;
        addAllRecipesAndAds(mainModels);
    }

    /**
     * Relevance lists show a match label on each row.
     */
    public RecipeListAdapter(Activity activity, boolean relevance, List<Recipe> mainModels) {
        this.relevance = relevance;
        this.activity = activity;
        addAllRecipesAndAds(mainModels);
    }

    private Activity activity;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int RECIPE = 0, SMALL_AD = 1;
    private final int AD = 2;

    /**
     * Wraps each recipe as a non-ad holder and appends them after any rows already present, then
     * inserts ad placeholders by absolute list index. Each insert shifts later rows, so the checks
     * run in ascending order against the growing list: 10 recipes become 11 items after the ad at
     * 3, 12 after the ad at 7 and 13 after the ad at 11. With 4 recipes only the ad at 3 goes in,
     * pushing the fourth recipe to index 4; with 3 or fewer, no ad is added.
     */
    private void addAllRecipesAndAds(List<Recipe> mainModels) {
        List<RecipesListHolder> recipesListHolders = new ArrayList<>();
        for (Recipe recipe : mainModels) {
            recipesListHolders.add(new RecipesListHolder(recipe, false));
        }
        this.mainModels.addAll(recipesListHolders);
        // Ad slots go at positions 3, 7 and 11
        if (this.mainModels.size() > 3) {
            // Skipped when an ad already sits there, so repeated calls through addRecipes don't
            // stack ads at the same index.
            if (!this.mainModels.get(3).isAd())
                this.mainModels.add(3, new RecipesListHolder(null, true));
        }
        if (this.mainModels.size() > 7) {
            if (!this.mainModels.get(7).isAd())
                this.mainModels.add(7, new RecipesListHolder(null, true));
        }
        if (this.mainModels.size() > 11) {
            if (!this.mainModels.get(11).isAd())
                this.mainModels.add(11, new RecipesListHolder(null, true));
        }
    }

    /**
     * An ad entry at position 0 gets the small banner holder, every other ad gets the larger one,
     * and all other entries are recipe rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (mainModels.get(position).isAd() && position == 0) {
            return SMALL_AD;
        }
        if (mainModels.get(position).isAd()) {
            return AD;
        }
        return RECIPE;
    }

    /**
     * Ad holders request their ad in their constructor, so an ad loads once per holder and not on
     * every bind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == RECIPE) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_recipe, viewGroup, false);
            return new ViewHeader(v);
        } else if (viewType == SMALL_AD) {
            {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                View v = inflater.inflate(R.layout.ad, viewGroup, false);
                return new ViewSmallAd(v);
            }
        } else {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View v = inflater.inflate(R.layout.ad, viewGroup, false);
            return new ViewAd(v);
        }
    }

    /**
     * Only recipe rows are bound here; ad holders already got their content when they were
     * created.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ViewHeader) {
            ViewHeader holder = (ViewHeader) viewHolder;

            Recipe recipe = (Recipe) mainModels.get(position).getMainModel();
            // Picasso fits and center-crops the image into the row's image view; nothing is loaded
            // for an empty URL, and an empty title leaves the text as it was.
            if (!TextUtils.isEmpty(recipe.getImage())) {
                Picasso.get()
                        .load(recipe.getImage())
                        .fit()
                        .centerCrop()
                        .into(holder.recipeImage);
            }
            if (!TextUtils.isEmpty(recipe.getTitle())) {
                holder.recipeTitle.setText(recipe.getTitle());
            }

            // Tapping the image opens the details screen, except in the user's own recipes list,
            // where the tap does nothing.
            holder.recipeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isMyRecipes) {
                        startActivity(recipe.getRecipeID());
                    }
                }
            });
            if (!TextUtils.isEmpty(recipe.getVideo())) {
                holder.play.setVisibility(View.VISIBLE);
            } else {
                holder.play.setVisibility(View.GONE);
            }
            // The doubled percent sign in the format is a literal % placed before the relevance
            // value, so a relevance of 80 ends the label with %80. Any exception while filling the
            // label is caught and ignored.
            if (relevance) {
                try {
                    holder.label.setVisibility(View.VISIBLE);
                    String relevance = recipe.getRelevance();
                    holder.label.setText(String.format("نسبة التقارب %%%s", relevance));
                } catch (Exception ignored) {
                }
            } else
                holder.label.setVisibility(View.GONE);

            // In the user's own recipes the heart shows a delete icon, and its click asks the
            // server to drop the recipe.
            if (isMyRecipes) {
                holder.favorite.setImageDrawable(ContextCompat.getDrawable(
                        holder.itemView.getContext(),
                        R.drawable.ic_delete_white_24dp));
                holder.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user ID from Prefs and the recipe ID are sent as UTF-8 plain-text
                        // multipart fields.
                        HashMap<String, StringBody> param = new HashMap<>();
                        param.put("userID",
                                new StringBody(Prefs.getInstance(activity).getUserID(), ContentType
                                        .TEXT_PLAIN.withCharset("UTF-8")));
                        param.put("recipeID", new StringBody(recipe.getRecipeID(),
                                ContentType.TEXT_PLAIN.withCharset("UTF-8")));

                        // The endpoint is the base POST URL from resources followed by
                        // removeFromMyRecipe; the anonymous RestClient's callbacks handle the
                        // outcome.
                        new RestClient<Result>(activity,
                                activity.getString(R.string.base_url_post) +
                                        "removeFromMyRecipe", Result.class, param) {
                            @Override
                            public void internetError() {
                                Toast.makeText(activity, activity.getString(R
                                        .string.internet_connection), Toast.LENGTH_SHORT)
                                        .show();
                            }

                            @Override
                            public void onSuccess(Object object) {

                                // The row is looked up again, as earlier deletes may have moved
                                // the recipe since this row was bound.
                                int at = -1;
                                // Matching is by reference to the recipe bound in this row, so the
                                // last match wins; if the recipe is already gone, at stays -1 and
                                // nothing changes.
                                for (int i = 0; i < mainModels.size(); i++)
                                    if (mainModels.get(i).getMainModel() == recipe) at = i;
                                if (at != -1) {
                                    mainModels.remove(at);
                                    notifyItemRemoved(at);

                                    // The count passed on includes ad placeholders, since it is
                                    // the size of the mixed list.
                                    if (listener != null) {
                                        listener.onRemoved(mainModels.size());
                                    }
                                }
                            }

                            @Override
                            public void onError(String message) {
                                Toast.makeText(activity, message,
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onAuthentication(String mes) {

                            }
                        };

                    }
                });
            } else {
                // Outside favorites mode the heart follows the recipe's own flag, where 0 means
                // not a favorite; in favorites mode it is always shown filled.
                if (!favorite) {
                    //Favorite
                    if (recipe.getIsFavorite() == 0) {
                        holder.favorite.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                    } else {
                        holder.favorite.setImageResource(R.drawable.ic_favorite_white_24dp);
                    }
                } else {
                    holder.favorite.setImageResource(R.drawable.ic_favorite_white_24dp);
                }

                // Rows in the favorites list are marked as favorites before the click handler is
                // attached.
                if (favorite) {
                    recipe.setIsFavorite(1);
                    holder.favorite.setOnClickListener(new FavoriteClick(activity, recipe) {
                        @Override
                        public void favoriteDone(int isFaved) {
                            if (isFaved == 1) {
                                holder.favorite.setImageResource(R.drawable.ic_favorite_white_24dp);
                            } else {
                                // Posting the recipe on the default EventBus lets other
                                // subscribers learn that it was unfavorited.
                                EventBus.getDefault().post(recipe);
                                holder.favorite.setImageResource(R.drawable
                                        .ic_favorite_border_white_24dp);
                            }
                            // In favorites mode the row is dropped whatever isFaved came back as,
                            // and the whole list is redrawn because every later position shifts.
                            if (favorite) {
                                // The row is looked up again, as an earlier removal may have moved it.
                                for (int i = 0; i < mainModels.size(); i++) {
                                    if (mainModels.get(i).getMainModel() == recipe) {
                                        mainModels.remove(i);
                                        notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    });
                } else {
                    holder.favorite.setOnClickListener(new FavoriteClick(activity, recipe) {
                        @Override
                        public void favoriteDone(int isFaved) {
                            if (isFaved == 1) {
                                holder.favorite.setImageResource(R.drawable.ic_favorite_white_24dp);
                            } else {
                                EventBus.getDefault().post(recipe);
                                holder.favorite.setImageResource(R.drawable
                                        .ic_favorite_border_white_24dp);
                            }
                            // Keeps the model in step with the reply: a new favorite adds one to
                            // numberofFav and an unfavorite takes one away, so a count of 5
                            // becomes 6 or 4.
                            recipe.setIsFavorite(isFaved);
                            recipe.setNumberofFav(isFaved == 1 ? recipe.getNumberofFav() + 1 : recipe.getNumberofFav() - 1);

                            // Rebinds the row at the position captured when it was bound, so the
                            // heart and tvFavCount show the updated values.
                            notifyItemChanged(position);
                        }
                    });
                }
                // The favorite count is only shown outside the user's own recipes list.
                int numberofFav = recipe.getNumberofFav();
                holder.tvFavCount.setText(String.valueOf(numberofFav));
            }

            // The type label shows the video text for a recipe with a video and the step-by-step
            // text for a recipe with steps. A recipe with both ends up labelled step-by-step,
            // because that check runs last.
            holder.tvType.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(recipe.getVideo())) {
                holder.play.setVisibility(View.VISIBLE);
                holder.tvType.setVisibility(View.VISIBLE);
                holder.tvType.setText(R.string.video);
            } else {
                holder.tvType.setVisibility(View.GONE);
            }

            if (recipe.getHasSteps() != 0) {
                holder.tvType.setVisibility(View.VISIBLE);
                holder.tvType.setText(R.string.step_by_step);
            }
        }
    }

    /**
     * Opens the details screen, passing the recipe ID under the recipeID extra.
     */
    private void startActivity(String id) {
        Intent intent = new Intent(activity, RecipeDetailsActivity.class);
        intent.putExtra("recipeID", id);
        activity.startActivity(intent);
    }

    /**
     * Holds the views of one recipe row, looked up once when the row is inflated.
     */
    private class ViewHeader extends RecyclerView.ViewHolder {
        ImageView recipeImage, favorite, play, calendar;
        TextView tvFavCount, tvType, label;
        TextView recipeTitle, relevanceText;


        ViewHeader(View itemView) {
            super(itemView);
            recipeImage = itemView.findViewById(R.id.recipe_image);
            favorite = itemView.findViewById(R.id.favorite);
            play = itemView.findViewById(R.id.play);
            recipeTitle = itemView.findViewById(R.id.recipe_title);
            label = itemView.findViewById(R.id.label);
            tvFavCount = itemView.findViewById(R.id.tv_fav_count);
            tvType = itemView.findViewById(R.id.tv_type);
        }
    }

    /**
     * Only the delete-from-my-recipes path reports to this listener.
     */
    public void setListener(OnRemoveListener listener) {
        this.listener = listener;
    }

    /**
     * Appends more recipes, reruns the ad insertion over the whole list and then refreshes every
     * row.
     */
    public void addRecipes(List<Recipe> mainModels) {
        addAllRecipesAndAds(mainModels);
        notifyDataSetChanged();
    }

    public interface OnRemoveListener {
        void onRemoved(int currentCount);
    }

    @Override
    public int getItemCount() {
        return mainModels.size();
    }

    /**
     * Drops recipes and ads alike, so the next addRecipes starts again from index 0 and places ads
     * at 3, 7 and 11 once more.
     */
    public void clear() {
        mainModels.clear();
        notifyDataSetChanged();
    }

    /**
     * Banner for an ad at position 0: tablets allow 728x90, 336x280 or fluid sizes, and phones
     * allow 320x50 or 300x50.
     */
    private class ViewSmallAd extends RecyclerView.ViewHolder {
        FrameLayout ad;

        ViewSmallAd(@NonNull View itemView) {
            super(itemView);
            ad = itemView.findViewById(R.id.ad);
            AdManagerAdView mAdView = new AdManagerAdView(itemView.getContext());
            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
            if (isTablet) {
                mAdView.setAdSizes(new AdSize(728, 90), new AdSize(336, 280), AdSize.FLUID);
            } else {
                mAdView.setAdSizes(new AdSize(320, 50), new AdSize(300, 50));
            }
            // The ad unit depends only on whether this is the favorites list.
            if (favorite)
                mAdView.setAdUnitId("YOUR_FAVOURITE_AD_UNIT_ID");
            else
                mAdView.setAdUnitId("YOUR_RECIPES_AD_UNIT_ID");

            // The ad view is built, loaded and added to the row's frame once, in the constructor.
            mAdView.loadAd(adRequest);
            ad.addView(mAdView);
        }
    }

    /**
     * Ad holder for every ad row not at position 0: tablets take 728x90 or 468x60, and phones take
     * 300x250, 336x280 or fluid.
     */
    private class ViewAd extends RecyclerView.ViewHolder {
        FrameLayout ad;

        ViewAd(@NonNull View itemView) {
            super(itemView);
            ad = itemView.findViewById(R.id.ad);
            AdManagerAdView mAdView = new AdManagerAdView(itemView.getContext());
            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
            if (isTablet) {
                mAdView.setAdSizes(new AdSize(728, 90), new AdSize(468, 60));
            } else {
                mAdView.setAdSizes(new AdSize(300, 250), new AdSize(336, 280), AdSize.FLUID);
            }
            if (favorite)
                mAdView.setAdUnitId("YOUR_FAVOURITE_AD_UNIT_ID");
            else
                mAdView.setAdUnitId("YOUR_RECIPES_AD_UNIT_ID");

            mAdView.loadAd(adRequest);
            ad.addView(mAdView);
        }
    }
}
