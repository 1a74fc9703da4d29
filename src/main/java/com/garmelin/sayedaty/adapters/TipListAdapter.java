/*
 * Lists tips in a RecyclerView, where any entry that isn't a Tip becomes an ad row. The adapter
 * keeps the caller's list itself, and refresh swaps in a new list reference. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all classify and bind entries by their position in that
 * list. Tapping a tip row hands the tip to the OnListItemClicked callback, and isTips and isTablet
 * pick the ad unit and ad sizes.
 */
package com.garmelin.sayedaty.adapters;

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
import com.garmelin.sayedaty.models.MainModel;
import com.garmelin.sayedaty.models.Tip;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TipListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as given, so changes the caller makes to the list appear after the next notify.
     */
    private List<MainModel> mainModels;
    private Context context;
    private boolean isTablet, isTips;
    private OnListItemClicked onListItemClicked;

    public TipListAdapter(Context context, List<MainModel> mainModels, boolean isTablet, boolean isTips, OnListItemClicked onListItemClicked) {
        this.mainModels = mainModels;
        this.context = context;
        this.isTablet = isTablet;
        this.isTips = isTips;
        this.onListItemClicked = onListItemClicked;
    }

    /**
     * View type for tip rows; any other entry is reported as type 1 and built as an ad.
     */
    private final int TIP = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TIP) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.tips_item, viewGroup, false);
            return new ViewHeader(v);
        } else {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View v = inflater.inflate(R.layout.ad, viewGroup, false);
            return new ViewAd(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Ad rows need no binding, because their ad was requested when the holder was created.
        if (viewHolder instanceof ViewHeader) {
            Tip tip = (Tip) mainModels.get(position);
            ViewHeader holder = (ViewHeader) viewHolder;
            // When there is no image, any pending Picasso load into this recycled view is
            // cancelled first, so an older tip's image can't arrive after the view is cleared.
            if (!TextUtils.isEmpty(tip.getImage())) {
                Picasso.get()
                        .load(tip.getImage())
                        .fit()
                        .centerCrop()
                        .into(holder.tipImage);
            } else {
                Picasso.get().cancelRequest(holder.tipImage);
                holder.tipImage.setImageDrawable(null);
            }
            // A recycled row shows nothing of the tip it held before.
            holder.title.setText(TextUtils.isEmpty(tip.getTitle()) ? "" : tip.getTitle());
            holder.date.setText(TextUtils.isEmpty(tip.getDate()) ? "" : tip.getDate());
            // The listener is replaced on each bind, so it always passes the tip now shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onListItemClicked.onItemClicked(tip);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mainModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mainModels.get(position) instanceof Tip)
            return TIP;
        else
            return 1;
    }

    private class ViewHeader extends RecyclerView.ViewHolder {
        ImageView tipImage;
        TextView title, date;


        ViewHeader(View itemView) {
            super(itemView);
            tipImage = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
        }
    }

    /**
     * Replaces the list reference instead of copying it, then redraws every row.
     */
    public void refresh(List<MainModel> main) {
        this.mainModels = main;
        notifyDataSetChanged();
    }

    /**
     * Called with the tapped tip; the caller decides what opening it means.
     */
    public interface OnListItemClicked {
        void onItemClicked(MainModel main);
    }

    /**
     * Each ad holder builds and loads its own ad once: tablets take 728x90 or 468x60, phones take
     * 300x250, 250x250 or fluid, and isTips chooses the ad unit.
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
                mAdView.setAdSizes(new AdSize(300, 250), new AdSize(250, 250), AdSize.FLUID);
            }
            if (isTips)
                mAdView.setAdUnitId("YOUR_COOKING_TIPS_AD_UNIT_ID");
            else
                mAdView.setAdUnitId("YOUR_COOKING_GUIDE_AD_UNIT_ID");

            mAdView.loadAd(adRequest);
            ad.addView(mAdView);
        }
    }
}
