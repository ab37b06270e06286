// Plain stand-in for the Google Mobile Ads UnifiedNativeAdView (the ad service is not part of this
// build): setNativeAd reports one impression and makes the registered asset views report clicks.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Only asset views set before setNativeAd send clicks to the ad's listener, and one impression is
 * posted per ad with no visibility check, unlike the library.
 */
public class UnifiedNativeAdView extends FrameLayout {
    private View callToActionView;
    private View headlineView;
    private View storeView;
    private View advertiserView;
    private View starRatingView;
    private View bodyView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getStoreView() {
        return storeView;
    }

    public void setStoreView(View view) {
        storeView = view;
    }

    public View getAdvertiserView() {
        return advertiserView;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public View getStarRatingView() {
        return starRatingView;
    }

    public void setStarRatingView(View view) {
        starRatingView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        if (ad == null) return;
        View.OnClickListener click = v -> ad.reportClick();
        for (View v : new View[]{callToActionView, headlineView, storeView, advertiserView, starRatingView, bodyView}) {
            if (v != null) v.setOnClickListener(click);
        }
        new Handler(Looper.getMainLooper()).post(ad::reportImpression);
    }
}
