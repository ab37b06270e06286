// Plain stand-in for the Google Mobile Ads RequestConfiguration (the ad service is not part of this
// build; the placeholder ads are the same for every device, so the test ids are not kept).
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
