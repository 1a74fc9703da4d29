// Stand-in for JW Player (stubs/jwplayer): the video player is not rebuilt here; it keeps the file and the position it is told.
package com.jwplayer.pub.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.jwplayer.pub.api.JWPlayer;

public class JWPlayerView extends FrameLayout {
    private final JWPlayer player = new JWPlayer();

    public JWPlayerView(Context context) {
        super(context);
    }

    public JWPlayer getPlayer() {
        return player;
    }
}
