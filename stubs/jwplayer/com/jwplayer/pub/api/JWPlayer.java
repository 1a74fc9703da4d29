// Stand-in for JW Player (stubs/jwplayer): the video player is not rebuilt here; it keeps the position and play state
// it is told, and plays only once a licence key was set.
package com.jwplayer.pub.api;

import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.license.LicenseUtil;

public class JWPlayer {
    private double position;
    private boolean playing;

    public void setup(PlayerConfig config) {
        position = 0;
        playing = config.getAutostart() && LicenseUtil.isLicensed();
    }

    public void seek(double position) {
        this.position = position;
    }

    /** Plays only under a licence: without one the player stays stopped. */
    public void play() {
        playing = LicenseUtil.isLicensed();
    }

    public boolean isPlaying() {
        return playing;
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
