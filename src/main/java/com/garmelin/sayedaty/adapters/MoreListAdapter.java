/*
 * Lists BottomTab entries, each row showing an icon and a title. onBindViewHolder fills a row from
 * the tab at that position and reports taps by index through OnMoreListItemClicked, leaving the
 * caller to map the index back to its own list.
 */
package com.garmelin.sayedaty.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.models.BottomTab;

import java.util.List;

public class MoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BottomTab> tabs;
    private OnMoreListItemClicked onMoreListItemClicked;

    public MoreListAdapter(List<BottomTab> tabs, OnMoreListItemClicked onMoreListItemClicked) {
        this.tabs = tabs;
        this.onMoreListItemClicked = onMoreListItemClicked;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tab_item, parent, false);
        return new ViewHeader(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHeader viewHeader = (ViewHeader) holder;
        // getImage must return a drawable resource ID, since it goes straight to setImageResource.
        viewHeader.icon.setImageResource(tabs.get(position).getImage());
        viewHeader.tabTitle.setText(tabs.get(position).getTitle());
        // The position is captured when the row is bound, so if the list changes without a rebind,
        // a tap reports the old index.
        viewHeader.itemView.setOnClickListener(v -> onMoreListItemClicked.onItemClicked(position));
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }


    private class ViewHeader extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView tabTitle;

        ViewHeader(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            tabTitle = itemView.findViewById(R.id.tab_title);
        }
    }

    /**
     * Gets the index of the tapped row within the list passed to the constructor.
     */
    public interface OnMoreListItemClicked {
        void onItemClicked(int position);
    }

}
