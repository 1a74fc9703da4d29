// Stand-in for JW Player (stubs/jwplayer): the video player is not rebuilt here; it keeps the position and play state
// it is told, and plays only once a licence key was set.
package com.jwplayer.pub.api.configuration;

public class PlayerConfig {
    private final String file;
    private final boolean autostart;

    private PlayerConfig(String file, boolean autostart) {
        this.file = file;
        this.autostart = autostart;
    }

    public boolean getAutostart() {
        return autostart;
    }

    public static class Builder {
        private String file;
        private boolean autostart;

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder autostart(boolean autostart) {
            this.autostart = autostart;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(file, autostart);
        }
    }
}
