// Plain stand-in for the Google Mobile Ads VideoOptions (the ad service is not part of this build;
// the placeholder ads have no video, so the option is not kept).
package com.google.android.gms.ads;

public final class VideoOptions {
    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
