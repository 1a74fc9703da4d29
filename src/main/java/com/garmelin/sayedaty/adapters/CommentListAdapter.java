/*
 * Shows user comments in a RecyclerView: profile picture, text, name, formatted date and a star
 * rating. onBindViewHolder reads the Comment at the bound position and fills the views cached by
 * ViewHeader, skipping each field that is empty. The adapter keeps the list reference it was given
 * and never changes it.
 */
package com.garmelin.sayedaty.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.models.Comment;
import com.garmelin.sayedaty.utils.CircleTransform;
import com.garmelin.sayedaty.utils.DateUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Comment> comments;
    private Context context;

    public CommentListAdapter(final Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_item, parent, false);
        return new ViewHeader(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHeader viewHeader = (ViewHeader) holder;
        Comment comment = comments.get(position);
        // With no image URL the view is left untouched, so it keeps whatever it showed before.
        if (!TextUtils.isEmpty(comment.getUserImage())) {
            // CircleTransform is applied after the crop, so the avatar is clipped from an image
            // that already fills the view.
            Picasso.get().load(comment.getUserImage()).fit().centerCrop().
                    transform(new CircleTransform()).into(viewHeader.profileImage);
        }
        // Comment text, name and date are set only when non-empty; an empty field leaves the text
        // view as it was.
        if (!TextUtils.isEmpty(comment.getComment()))
            viewHeader.comment.setText(comment.getComment());
        if (!TextUtils.isEmpty(comment.getName()))
            viewHeader.username.setText(comment.getName());
        if (!TextUtils.isEmpty(comment.getDate()))
            viewHeader.tvDate.setText(DateUtil.parseDate(comment.getDate()));
        // The rate arrives as a string. A null or non-numeric value makes parseFloat throw, and
        // the bar then shows no stars.
        try {
            viewHeader.rating.setRating(Float.parseFloat(comment.getRate()));
        } catch (Exception e) {
            viewHeader.rating.setRating(0);

        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }


    /**
     * Holds the row's views, found once when the row is inflated.
     */
    private class ViewHeader extends RecyclerView.ViewHolder {
        ImageView profileImage;
        TextView comment, username, tvDate;
        RatingBar rating;

        ViewHeader(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_image);
            comment = itemView.findViewById(R.id.comment);
            username = itemView.findViewById(R.id.user_name);
            tvDate = itemView.findViewById(R.id.tv_date);
            rating = itemView.findViewById(R.id.rating);
        }
    }

}
