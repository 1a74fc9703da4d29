/*
 * Pages through the images of recipe steps in a ViewPager, loading each step's picture with
 * Picasso into its own inflated page. Pages map to steps counted from the end of the list. Each
 * page view doubles as the key that isViewFromObject matches and destroyItem removes.
 */
package com.garmelin.sayedaty.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.models.Step;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StepPagerAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;
    private List<Step> steps;
    private Context context;

    public StepPagerAdapter(Context context, List<Step> steps) {
        this.context = context;
        this.steps = steps;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.step_item, container, false);
        ImageView recipeImage = itemView.findViewById(R.id.step_image);
        // Steps are shown in reverse order
        if (!TextUtils.isEmpty(steps.get(steps.size() - 1 - position).getImage())) {
            Picasso.get()
                    .load(steps.get(steps.size() - 1 - position).getImage())
                    .fit()
                    .centerCrop()
                    .into(recipeImage);
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        // The cast needs the root of the step_item layout to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }
}
