/*
 * Shows the image URLs from the intent in a full-screen, right-to-left pager, passing along the
 * video extras, and opens it at the given position (0 if none is given).
 */
package com.garmelin.sayedaty.sections;

import android.os.Bundle;
import android.text.TextUtils;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.adapters.ViewPagerImageAdapter;
import com.garmelin.sayedaty.ui.ViewPagerRTL;

import java.util.ArrayList;

public class GalleryPaging extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_full_screen);
        ViewPagerRTL viewPager = findViewById(R.id.pager);
        ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        String video = getIntent().getStringExtra("video");
        String videoType = getIntent().getStringExtra("videoType");
        int position = getIntent().getIntExtra("position", 0);
        // A missing or empty video extra reaches the adapter as hasVideo false.
        boolean hasVideo = !TextUtils.isEmpty(video);
        ViewPagerImageAdapter viewPagerImageAdapter = new ViewPagerImageAdapter(getApplicationContext(), images, hasVideo, video, videoType, false);
        viewPager.setAdapter(viewPagerImageAdapter);
        viewPager.setRtlOriented(true);
        viewPager.setCurrentItem(position);
    }
}
