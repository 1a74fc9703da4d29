// Stand-in for JW Player (stubs/jwplayer): the video player is not rebuilt here; it keeps the file and the position it is told.
package com.jwplayer.pub.api;

import com.jwplayer.pub.api.configuration.PlayerConfig;

public class JWPlayer {
    private double position;
    private boolean playing;

    public void setup(PlayerConfig config) {
        position = 0;
        playing = config.getAutostart();
    }

    public void seek(double position) {
        this.position = position;
    }

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        position = 0;
    }

    public double getPosition() {
        return position;
    }
}
