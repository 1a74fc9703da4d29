// Stand-in for JW Player (stubs/jwplayer): the video player is not rebuilt here; it keeps the position and play state
// it is told, and plays only once a licence key was set.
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
