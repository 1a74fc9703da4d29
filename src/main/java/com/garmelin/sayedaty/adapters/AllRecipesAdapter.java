/*
 * Feeds a RecyclerView a mixed list of recipe and banner rows kept in one owned list, choosing
 * each row's type from its holder's isAd flag. Recipe rows are rebound in full on every bind,
 * including the favourite heart, whose callback adjusts the local count and rebinds the row. The
 * caller drives the play mark by reporting the first completely visible position through
 * setViewVisible, and onStop or clear resets it. New pages arrive through addRecipes, which
 * announces only the inserted range.
 */
package com.garmelin.sayedaty.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.models.Recipe;
import com.garmelin.sayedaty.sections.allRecipes.AllRecipesListHolder;
import com.garmelin.sayedaty.utils.FavoriteClick;
import com.garmelin.sayedaty.utils.ImageLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home feed: recipe rows and banner rows (holders marked isAd). A tap on a recipe goes to the
 * OnRecipeClick listener; the heart adds or removes it from the favourites. The play mark shows on
 * the video recipe that is the first fully visible row, until the screen stops. In Ramadan every
 * recipe row carries the Ramadan label.
 */
public class AllRecipesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; the two
     * only need to differ.
     */
    private static final int RECIPE = 0, AD = 1;

    /**
     * Owned copy of the rows: the constructor and addRecipes copy elements in, so later changes to
     * the caller's lists are not seen here and trigger no notification.
     */
    private final List<AllRecipesListHolder> items = new ArrayList<>();
    private final boolean isRamadan;
    private final Activity activity;
    private final boolean isTablet;
    private final OnRecipeClick onRecipeClick;
    private final ImageLoader imageLoader;
    /**
     * Adapter position of the row reported as first completely visible; NO_POSITION (-1) means no
     * row gets the play mark.
     */
    private int visiblePosition = RecyclerView.NO_POSITION;

    public AllRecipesAdapter(Context context, ArrayList<AllRecipesListHolder> recipes, boolean isRamadan,
                             Activity activity, boolean isTablet, OnRecipeClick onRecipeClick) {
        this.isRamadan = isRamadan;
        this.activity = activity;
        this.isTablet = isTablet;
        this.onRecipeClick = onRecipeClick;
        this.imageLoader = new ImageLoader(context);
        items.addAll(recipes);
    }

    public void addRecipes(ArrayList<AllRecipesListHolder> recipes) {
        // Only the new range is announced: with 10 rows and 5 added, rows 10 to 14 are inserted
        // and the first 10 are not rebound.
        int start = items.size();
        items.addAll(recipes);
        notifyItemRangeInserted(start, recipes.size());
    }

    public void clear() {
        items.clear();
        // Reset so that a new row landing at the old index does not inherit the play mark.
        visiblePosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    /** Marks the first fully visible row; its video, if any, shows the play mark. */
    public void setViewVisible(int firstCompletelyVisiblePos) {
        // Reporting the same position again, as happens while scrolling within one row, costs no
        // rebind.
        if (firstCompletelyVisiblePos == visiblePosition) return;
        int previous = visiblePosition;
        visiblePosition = firstCompletelyVisiblePos;
        // Both the old and the new row are rebound, the old one to hide its play mark and the new
        // one to show it; moving from 3 to 5 rebinds rows 3 and 5. The size checks skip positions
        // that no longer exist.
        if (previous != RecyclerView.NO_POSITION && previous < items.size()) notifyItemChanged(previous);
        if (visiblePosition != RecyclerView.NO_POSITION && visiblePosition < items.size()) notifyItemChanged(visiblePosition);
    }

    /** The screen stopped: no row is in view any more. */
    public void onStop() {
        // Hiding goes through the same path, so the last marked row is rebound without its play
        // mark.
        setViewVisible(RecyclerView.NO_POSITION);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isAd() ? AD : RECIPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == AD) {
            // Banner rows choose their ad sizes by isTablet; the ad is requested once, when the
            // holder is created, not on each bind.
            return new ViewAd(inflater.inflate(R.layout.ad, parent, false), isTablet);
        }
        return new ViewRecipe(inflater.inflate(R.layout.row_recipe, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Banner rows need no binding, because their ad was set up in the ViewAd constructor.
        if (!(viewHolder instanceof ViewRecipe)) return;
        ViewRecipe holder = (ViewRecipe) viewHolder;
        // Every view is set on each bind because holders are recycled; a branch that only set
        // VISIBLE would leave a reused row showing the previous recipe's state.
        Recipe recipe = items.get(position).getRecipe();
        imageLoader.loadImage(recipe.getImage(), holder.image);
        holder.title.setText(recipe.getTitle());
        holder.favCount.setText(String.valueOf(recipe.getNumberofFav()));
        holder.favorite.setImageResource(recipe.getIsFavorite() == 0
                ? R.drawable.ic_favorite_border_white_24dp : R.drawable.ic_favorite_white_24dp);
        // A new listener replaces the old one on each bind, so it acts on this row's recipe. When
        // it completes, the count moves by one (12 becomes 13 when isFavorite is 1), and the row
        // is rebound at its current adapter position, which can differ from position if rows
        // shifted meanwhile.
        holder.favorite.setOnClickListener(new FavoriteClick(activity, recipe) {
            @Override
            public void favoriteDone(int isFavorite) {
                recipe.setNumberofFav(recipe.getNumberofFav() + (isFavorite == 1 ? 1 : -1));
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        // A video wins over step-by-step for the type label; a recipe with neither hides the
        // label.
        boolean hasVideo = !TextUtils.isEmpty(recipe.getVideo());
        holder.play.setVisibility(hasVideo && position == visiblePosition ? View.VISIBLE : View.GONE);
        if (hasVideo) {
            holder.type.setVisibility(View.VISIBLE);
            holder.type.setText(R.string.video);
        } else if (recipe.getHasSteps() != 0) {
            holder.type.setVisibility(View.VISIBLE);
            holder.type.setText(R.string.step_by_step);
        } else {
            holder.type.setVisibility(View.GONE);
        }
        holder.label.setVisibility(isRamadan ? View.VISIBLE : View.GONE);
        holder.label.setText(R.string.tip_title_ramadan);
        holder.itemView.setOnClickListener(v -> onRecipeClick.onItemClicked(recipe));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks its views up once per created holder, so binding does no findViewById.
     */
    private static class ViewRecipe extends RecyclerView.ViewHolder {
        final ImageView image, favorite, play;
        final TextView title, label, favCount, type;

        ViewRecipe(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.recipe_image);
            favorite = itemView.findViewById(R.id.favorite);
            play = itemView.findViewById(R.id.play);
            title = itemView.findViewById(R.id.recipe_title);
            label = itemView.findViewById(R.id.label);
            favCount = itemView.findViewById(R.id.tv_fav_count);
            type = itemView.findViewById(R.id.tv_type);
        }
    }

    /** A banner row: an ad view in the row's frame (the grid of categories shows one too). */
    static class ViewAd extends RecyclerView.ViewHolder {
        /**
         * Tablets ask for 728x90 or 468x60 banners, phones for 300x250, 336x280 or a fluid size;
         * the ad served may be any of the listed sizes.
         */
        ViewAd(View itemView, boolean isTablet) {
            super(itemView);
            FrameLayout ad = itemView.findViewById(R.id.ad);
            AdManagerAdView adView = new AdManagerAdView(itemView.getContext());
            if (isTablet) {
                adView.setAdSizes(new AdSize(728, 90), new AdSize(468, 60));
            } else {
                adView.setAdSizes(new AdSize(300, 250), new AdSize(336, 280), AdSize.FLUID);
            }
            adView.setAdUnitId("YOUR_RECIPES_AD_UNIT_ID");
            adView.loadAd(new AdManagerAdRequest.Builder().build());
            // The ad view goes into the frame from the inflated layout and stays there for the
            // holder's lifetime, across rebinds.
            ad.addView(adView);
        }
    }

    /**
     * Implemented by the screen that opens a recipe; called on the main thread from a recipe row's
     * click listener.
     */
    public interface OnRecipeClick {
        void onItemClicked(Recipe recipe);
    }
}
