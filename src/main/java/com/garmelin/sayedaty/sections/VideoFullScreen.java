/*
 * Full-screen player for the URI string passed in the "video" extra, with the standard media
 * controls. A missing or empty extra closes the screen before any view is looked up.
 */
package com.garmelin.sayedaty.sections;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garmelin.sayedaty.R;

/**
 * Plays the recipe video of the "video" extra on the whole screen.
 */
public class VideoFullScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_full_screen);
        String video = getIntent().getStringExtra("video");
        // finish() does not end onCreate, hence the return; without it an empty string would still
        // be parsed and handed to the VideoView.
        if (TextUtils.isEmpty(video)) {
            finish();
            return;
        }
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(video));
        videoView.start();
    }
}
