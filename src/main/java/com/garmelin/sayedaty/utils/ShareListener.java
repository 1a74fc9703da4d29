package com.garmelin.sayedaty.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the share chooser for a url as soon as it is created.
 */
public class ShareListener {

    public ShareListener(Activity activity, String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(share, null));
    }
}
