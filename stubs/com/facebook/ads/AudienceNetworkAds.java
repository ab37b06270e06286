// Plain stand-in for the Facebook Audience Network entry point (the ad service is not part of this
// build): initialize() marks the SDK initialized and reports success to the listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static class InitSettingsBuilder {
        private InitListener initListener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            initListener = listener;
            return this;
        }

        public void initialize() {
            initialized = true;
            if (initListener != null) {
                InitListener listener = initListener;
                new Handler(Looper.getMainLooper()).post(() -> listener.onInitialized(() -> "Initialized (stand-in)"));
            }
        }
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        String getMessage();
    }
}
