/*
 * Caches the views of a recipe row for a RecyclerView: names, comments, category, like, share,
 * calendar and comment icons, a rating bar and a gallery pager. The constructor looks up each view
 * once, and binding code then reads or replaces these references through the getters and setters.
 */
package com.garmelin.sayedaty.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.ui.ViewPagerRTL;

public class PagerHolder extends RecyclerView.ViewHolder {
    private TextView cusineName, chefName, comments, categoryName;
    private ImageView like, share, calendar, commentIcon;
    private RatingBar ratingBar;
    private ViewPagerRTL galleryPager;

    /**
     * Each lookup runs once per holder. findViewById returns null for any id that is missing from
     * the inflated layout, so the matching getter would then return null.
     */
    public PagerHolder(View view) {
        super(view);
        cusineName = view.findViewById(R.id.cusine_name);
        chefName = view.findViewById(R.id.chef_name);
        comments = view.findViewById(R.id.comments);
        like = view.findViewById(R.id.like);
        share = view.findViewById(R.id.share);
        calendar = view.findViewById(R.id.calendar);
        ratingBar = view.findViewById(R.id.rate);
        // The gallery pager is stored as the row's own pager type, so binding code gets it without
        // a cast.
        galleryPager = view.findViewById(R.id.gallery_pager);
        commentIcon = view.findViewById(R.id.comments_icon);
        categoryName = view.findViewById(R.id.category_name);
    }

    public TextView getComments() {
        return comments;
    }

    public void setComments(TextView comments) {
        this.comments = comments;
    }

    public TextView getChefName() {
        return chefName;
    }

    public void setChefName(TextView chefName) {
        this.chefName = chefName;
    }

    public TextView getCusineName() {
        return cusineName;
    }

    public void setCusineName(TextView cusineName) {
        this.cusineName = cusineName;
    }

    public ImageView getLike() {
        return like;
    }

    /**
     * As with every setter here, this swaps only the cached reference; the view that is already in
     * the row is not touched.
     */
    public void setLike(ImageView like) {
        this.like = like;
    }

    public ImageView getShare() {
        return share;
    }

    public void setShare(ImageView share) {
        this.share = share;
    }

    public ImageView getCalendar() {
        return calendar;
    }

    public void setCalendar(ImageView calendar) {
        this.calendar = calendar;
    }

    public RatingBar getRatingBar() {
        return ratingBar;
    }

    public void setRatingBar(RatingBar ratingBar) {
        this.ratingBar = ratingBar;
    }

    public ViewPagerRTL getGalleryPager() {
        return galleryPager;
    }

    public void setGalleryPager(ViewPagerRTL galleryPager) {
        this.galleryPager = galleryPager;
    }

    public ImageView getCommentIcon() {
        return commentIcon;
    }

    public void setCommentIcon(ImageView commentIcon) {
        this.commentIcon = commentIcon;
    }

    /**
     * The category name can only be read through this holder, because it has a getter and no
     * setter.
     */
    public TextView getCategoryName() {
        return categoryName;
    }
}
