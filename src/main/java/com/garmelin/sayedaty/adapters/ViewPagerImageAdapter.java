/*
 * Shows a list of image URLs as swipeable pages, one page per URL, each inflated from image_item
 * and loaded through Picasso. The fill flag sets both how each image is scaled and what a tap
 * does. With fill, a tap on any page opens GalleryPaging with the whole list, the video link and
 * type, and the tapped index. Without fill, only a tap on the last page opens VideoFullScreen, and
 * only when video is set. instantiateItem adds each page to the container and destroyItem removes
 * it.
 */
package com.garmelin.sayedaty.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.sections.GalleryPaging;
import com.garmelin.sayedaty.sections.VideoFullScreen;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ViewPagerImageAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater mLayoutInflater;
    private ArrayList<String> images;
    private boolean video, fill;
    private String videoLink, videoType;

    public ViewPagerImageAdapter(Context context, ArrayList<String> images, boolean video, String videoLink, String videoType, boolean fill) {
        this.context = context;
        this.video = video;
        this.images = images;
        this.videoLink = videoLink;
        this.videoType = videoType;
        this.fill = fill;
        // The context is kept because the tap handlers start activities with it, and it also
        // supplies the inflater.
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // The video does not add a page, since it sits on the last image, so the page count is
        // just the list size. An empty list gives no pages.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root, so image_item's root must be a
        // RelativeLayout. Otherwise the cast in destroyItem throws ClassCastException.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        // attachToRoot is false because the view is added explicitly at the end of
        // instantiateItem, which is where the pager expects it to be added.
        View itemView = mLayoutInflater.inflate(R.layout.image_item, container, false);

        ImageView image = itemView.findViewById(R.id.image);
        ImageView play = itemView.findViewById(R.id.play);

        if (fill) {
            // fit() waits until the ImageView is measured and scales the image to its bounds, and
            // centerCrop trims any overflow. Without fill, the image keeps its own size.
            Picasso.get().load(images.get(position)).placeholder(R.drawable.default_image).fit().centerCrop().into(image);
        } else {
            Picasso.get().load(images.get(position)).placeholder(R.drawable.default_image).into(image);
        }

        // the last page carries the video when there is one
        if (video && position == images.size() - 1) {
            play.setImageResource(R.drawable.play);
        } else {
            // Every other page hides the play icon completely, so it takes no space in the layout.
            play.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fill) {
                    Intent i = new Intent();
                    i.putStringArrayListExtra("images", images);
                    i.putExtra("video", videoLink);
                    i.putExtra("videoType", videoType);
                    i.setClass(context, GalleryPaging.class);
                    i.setAction(GalleryPaging.class.getName());

                    // The index tells GalleryPaging which image was tapped. For example, tapping
                    // the third page sends 2.
                    i.putExtra("position", position);
                    // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a
                    // context that is not an Activity, and EXCLUDE_FROM_RECENTS keeps the new task
                    // off the recents screen.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    context.startActivity(i);
                } else {
                    // Without fill, taps on any page other than the video page do nothing.
                    if (position == images.size() - 1 && video) {
                        Intent i = new Intent();
                        i.putExtra("video", videoLink);
                        i.putExtra("videoType", videoType);

                        i.setClass(context, VideoFullScreen.class);
                        i.setAction(VideoFullScreen.class.getName());

                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                        context.startActivity(i);
                    }
                }
            }
        });
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }

}
