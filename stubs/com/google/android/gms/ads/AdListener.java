// Plain stand-in for the Google Mobile Ads AdListener (the ad service is not part of this build).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLoaded() {}

    public void onAdClicked() {}

    public void onAdOpened() {}

    public void onAdImpression() {}
}
