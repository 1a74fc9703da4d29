/*
 * Pages through recipes in a ViewPager, building each page from the recipe row layout with its
 * image and title, and opens the recipe's details screen when a page is tapped. instantiateItem
 * adds the inflated view to the container and returns that view as the page key. isViewFromObject
 * compares that key by identity, and destroyItem removes the same view.
 */
package com.garmelin.sayedaty.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.models.Recipe;
import com.garmelin.sayedaty.sections.recipeDetails.RecipeDetailsActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecipePagerAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;
    private List<Recipe> recipeList;
    private Context context;

    public RecipePagerAdapter(Context context, List<Recipe> recipeList) {
        this.context = context;
        this.recipeList = recipeList;
        // The inflater is fetched once from the given context and reused for every page.
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return recipeList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    /**
     * An empty image URL or title leaves that view unset; the returned page key is the view
     * itself.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.row_recipe, container, false);
        ImageView recipeImage = itemView.findViewById(R.id.recipe_image);
        TextView recipeTitle = itemView.findViewById(R.id.recipe_title);
        if (!TextUtils.isEmpty(recipeList.get(position).getImage())) {
            Picasso.get()
                    .load(recipeList.get(position).getImage())
                    .fit()
                    .centerCrop()
                    .into(recipeImage);
        }
        if (!TextUtils.isEmpty(recipeList.get(position).getTitle())) {
            recipeTitle.setText(recipeList.get(position).getTitle());
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK allows the start from a context that is not an activity, and
                // EXCLUDE_FROM_RECENTS keeps the details screen out of the recents list; the
                // recipe ID goes under the recipeID extra.
                Intent intent = new Intent();
                intent.setClass(context, RecipeDetailsActivity.class);
                intent.setAction(RecipeDetailsActivity.class.getName());
                intent.putExtra("recipeID", recipeList.get(position).getRecipeID());
                intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        // The cast needs the root of the row layout to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }
}
