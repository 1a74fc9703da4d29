/*
 * Fills a RecyclerView with calendar recipe entries, each row a swipe layout that hides a delete
 * icon. onCreateViewHolder inflates a row and ViewHeader looks up its views once, then
 * onBindViewHolder loads the image and title of the CalendarModel at that position and sends taps
 * to the OnItemListener given at construction. The list is kept as passed in, so whoever changes
 * it must also notify the adapter.
 */
package com.garmelin.sayedaty.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.models.CalendarModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CalendarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One helper serves the whole adapter, so the open or closed state it keeps per key outlives
     * the recycling of single rows.
     */
    private final ViewBinderHelper binderHelper;
    private List<CalendarModel> calendars;
    private Context context;
    private OnItemListener listener;

    public CalendarListAdapter(final Context context, List<CalendarModel> calendars,
                               OnItemListener listener) {
        this.context = context;
        this.calendars = calendars;
        binderHelper = new ViewBinderHelper();
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recipe_calendar_item, parent, false);
        return new ViewHeader(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHeader viewHeader = (ViewHeader) holder;
        CalendarModel calendarModel = calendars.get(position);
        if (!TextUtils.isEmpty(calendarModel.getImage())) {
            // fit() sizes the image to the view's measured bounds, and centerCrop() fills those
            // bounds, cropping what overflows.
            Picasso.get().load(calendarModel.getImage()).fit().centerCrop().
                    into(viewHeader.recipeImage);
        } else {
            // Cancelling first stops a load still pending for this recycled view from arriving
            // after the image has been cleared.
            Picasso.get().cancelRequest(viewHeader.recipeImage);
            viewHeader.recipeImage.setImageDrawable(null);
        }
        // A recycled row shows nothing of the item it held before.
        viewHeader.title.setText(TextUtils.isEmpty(calendarModel.getTitle()) ? "" : calendarModel.getTitle());
        // The key is the row position as text, for example "3" for the fourth row, so the saved
        // swipe state belongs to the position, not to the item.
        binderHelper.bind(viewHeader.swipeLayout, "" + position);
        // Each lambda captures the model bound here, and the next bind replaces these listeners,
        // so a tap always reports the item the row now shows.
        viewHeader.ivDelete.setOnClickListener(v -> listener.onDeleteClicked(calendarModel));
        viewHeader.recipeImage.setOnClickListener(v -> listener.onItemClicked(calendarModel));
        viewHeader.title.setOnClickListener(v -> listener.onItemClicked(calendarModel));
    }

    @Override
    public int getItemCount() {
        return calendars.size();
    }


    private class ViewHeader extends RecyclerView.ViewHolder {
        ImageView recipeImage;
        TextView title;
        SwipeRevealLayout swipeLayout;
        ImageView ivDelete;

        ViewHeader(View itemView) {
            super(itemView);
            recipeImage = itemView.findViewById(R.id.calendar_recipe_image);
            title = itemView.findViewById(R.id.calendar_recipe_title);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * The owner implements this to act on a delete tap or on a tap on the image or title.
     */
    public interface OnItemListener {
        void onDeleteClicked(CalendarModel calendarModel);

        void onItemClicked(CalendarModel calendarModel);

    }

}
