/*
 * Lays out a grid whose first adapter position is a banner row, reusing the feed's ViewAd holder,
 * followed by one cell per category. Positions are shifted by one between the adapter and the
 * category list, in getItemViewType, onBindViewHolder and getItemCount alike, so all three must
 * change together if the banner moves.
 */
package com.garmelin.sayedaty.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.models.Category;
import com.garmelin.sayedaty.utils.ImageLoader;

import java.util.List;

/**
 * The category grid: a banner row on top, spanning the grid, then a cell for each category with
 * its image and title. A tap on a cell reports its category.
 */
public class RecipeCategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public, so code outside the adapter can test a position's view type against it.
     */
    public static final int BANNER_AD = 1;
    private static final int CATEGORY = 0;

    /**
     * Held by reference, not copied: changes to the caller's list show up here, but only after a
     * notify call.
     */
    private final List<Category> categories;
    private final ImageLoader imageLoader;
    private final boolean isTablet;
    private final OnCategoryClicked listener;

    public RecipeCategoryListAdapter(Context context, List<Category> categories, ImageLoader imageLoader,
                                     boolean isTablet, OnCategoryClicked listener) {
        this.categories = categories;
        this.imageLoader = imageLoader;
        this.isTablet = isTablet;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the banner, so the grid has exactly one ad row.
        return position == 0 ? BANNER_AD : CATEGORY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == BANNER_AD) {
            return new AllRecipesAdapter.ViewAd(inflater.inflate(R.layout.ad, parent, false), isTablet);
        }
        return new ViewCategory(inflater.inflate(R.layout.row_grid_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewCategory) {
            ViewCategory viewCategory = (ViewCategory) holder;
            // Adapter position minus one for the banner: position 1 binds categories[0], and
            // position n binds the last of n categories.
            Category category = categories.get(position - 1);
            imageLoader.loadImage(category.getImage(), viewCategory.image);
            viewCategory.title.setText(category.getTitle());
            viewCategory.itemView.setOnClickListener(v -> listener.onCategoryClicked(category));
        }
    }

    @Override
    public int getItemCount() {
        // Plus one for the banner; an empty category list still yields one row, the banner.
        return categories.size() + 1;
    }

    /**
     * Caches the image and title views of one grid cell.
     */
    private class ViewCategory extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        ViewCategory(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivInterest);
            title = itemView.findViewById(R.id.tvInterest);
        }
    }

    public interface OnCategoryClicked {
        void onCategoryClicked(Category category);
    }
}
