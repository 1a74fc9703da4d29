/*
 * Every load goes through the shared Picasso singleton, and the context given to the constructor
 * is not kept. Url loads show a default drawable while loading and on failure, and circular loads
 * use the chef default with a CircleTransform.
 */
package com.garmelin.sayedaty.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garmelin.sayedaty.R;
import com.squareup.picasso.Picasso;

/**
 * Loads remote images and drawables into image views through Picasso, cropped to fill the view;
 * an empty url shows the default image.
 */
public class ImageLoader {

    public ImageLoader(Context context) {
    }

    public void loadImage(String url, ImageView imageView) {
        // Only this method and the drawable overload return early on a null view.
        if (imageView == null) return;
        // TextUtils.isEmpty treats null and empty alike; both skip Picasso and show the default at
        // once.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.default_image);
            return;
        }
        // fit() waits for the view's measured size, then centerCrop fills it and trims whatever
        // overflows.
        Picasso.get().load(url).placeholder(R.drawable.default_image).error(R.drawable.default_image)
                .fit().centerCrop().into(imageView);
    }

    public void loadImage(int drawableRes, ImageView imageView) {
        if (imageView == null) return;
        Picasso.get().load(drawableRes).fit().centerCrop().into(imageView);
    }

    public void loadImageWithoutCrop(int drawableRes, ImageView imageView) {
        // centerInside scales the drawable to lie wholly inside the view, leaving margins instead
        // of cropping.
        Picasso.get().load(drawableRes).fit().centerInside().into(imageView);
    }

    public void loadCircularImage(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.chef_default_image);
            return;
        }
        // The chef default stands in both while the image loads and when it fails.
        Picasso.get().load(url).placeholder(R.drawable.chef_default_image).error(R.drawable.chef_default_image)
                .transform(new CircleTransform()).fit().centerCrop().into(imageView);
    }
}
