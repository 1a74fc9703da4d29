/*
 * Shows a list of categories in a RecyclerView, using one row layout when multi-select is on and a
 * grid layout otherwise. Each row's holder binds a category's title and image through the image
 * loader. In multi-select mode a click toggles that category in a shared selection list and
 * rebinds the row so the tick and overlay follow it. Any registered listener hears about every
 * click in either mode, and callers read the current picks through getSelectedCategories.
 */
package com.garmelin.sayedaty.sections.interests;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.models.Category;
import com.garmelin.sayedaty.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InterestsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Category> categories;
    private ImageLoader imageLoader;
    private InterestClickListener listener;
    /**
     * Selected categories in click order. Membership is checked with contains and remove, so it
     * depends on Category equality, and the list only changes in multi-select mode.
     */
    private ArrayList<Category> selectedCategories;
    /**
     * Fixed at construction; it picks both the row layout and whether clicks toggle selection.
     */
    private boolean isMultiSelect;

    public InterestsListAdapter(Context context, List<Category> categories, ImageLoader imageLoader, boolean isMultiSelect) {
        this.context = context;
        this.categories = categories;
        this.imageLoader = imageLoader;
        selectedCategories = new ArrayList<>();
        this.isMultiSelect = isMultiSelect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_interest, parent, false);

        // single-select mode shows the grid layout instead
        if (!this.isMultiSelect) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grid_category, parent, false);
        }

        return new ViewHeader(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHeader viewHeader = (ViewHeader) holder;

        if (position < categories.size()) {
            viewHeader.bind(categories.get(position));
        } else {
            viewHeader.tvInterest.setVisibility(View.GONE);
            viewHeader.ivInterest.setVisibility(View.GONE);
        }

    }


    public void setListener(InterestClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy, so later taps keep changing what a caller holds.
     */
    public List<Category> getSelectedCategories() {
        return this.selectedCategories;
    }

    @Override
    public int getItemCount() {
        // Row count is the size of the list reference given at construction.
        return categories.size();
    }

    private class ViewHeader extends RecyclerView.ViewHolder {
        ImageView ivInterest;
        TextView tvInterest;
        ImageView ivTick;
        View viewOff;

        ViewHeader(View itemView) {
            super(itemView);
            ivInterest = itemView.findViewById(R.id.ivInterest);
            tvInterest = itemView.findViewById(R.id.tvInterest);
            ivTick = itemView.findViewById(R.id.iv_tick);
            viewOff = itemView.findViewById(R.id.off_view);
        }

        void bind(final Category category) {
            // A null or empty title or image path leaves that view as it was, since nothing is set
            // for it.
            if (!TextUtils.isEmpty(category.getTitle())) {
                tvInterest.setText(category.getTitle());
            }

            if (!TextUtils.isEmpty(category.getImage())) {
                imageLoader.loadImage(category.getImage(), ivInterest);
            }
            // The tick and dimming overlay show only for selected categories in multi-select mode.
            // The else branch hides them so a recycled row drops an earlier selection mark.
            if (selectedCategories.contains(category) && isMultiSelect) {
                ivTick.setVisibility(View.VISIBLE);
                viewOff.setVisibility(View.VISIBLE);

            } else {
                ivTick.setVisibility(View.GONE);
                viewOff.setVisibility(View.GONE);
            }

            // The click handler is reattached on every bind so it closes over the category now
            // shown in this row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMultiSelect) {
                        // toggle selection
                        if (selectedCategories.contains(category)) {
                            selectedCategories.remove(category);
                        } else {
                            selectedCategories.add(category);
                        }
                        // Example: tapping an unselected category adds it, then this rebind runs
                        // bind again, finds it in the list and shows the tick; a second tap
                        // removes it and hides the tick.
                        notifyItemChanged(getAdapterPosition());
                    }
                    // Runs after the toggle, so in multi-select mode the listener sees the
                    // selection already updated; in single-select mode this is the only effect of
                    // a click.
                    if (listener != null) {
                        listener.onInterestClicked(category);
                    }
                }
            });
        }
    }

    public interface InterestClickListener {
        void onInterestClicked(Category category);
    }
}
