/*
 * Mutable holder for one cached interstitial slot. It holds the cache position, ad type and ad
 * source, and one field each for a Google Mobile Ads and a Facebook Audience Network interstitial.
 * It also keeps the loader that fills it, the unit id, and loading, finish and showed flags. Every
 * member is a plain getter or setter with no checks between fields.
 */
package com.fenledex.vpn.dao;

import com.fenledex.vpn.ads.InterstitialAdLoader;
import com.fenledex.vpn.data.AdsCacheData.AdCachePosition;
import com.fenledex.vpn.data.AdsCacheData.AdSource;
import com.fenledex.vpn.data.AdsCacheData.AdType;
import com.google.android.gms.ads.InterstitialAd;

public class MyInterstitialAd {

    private AdCachePosition adCachePosition;
    private AdType adType;
    private AdSource adSource;

    /**
     * The Google interstitial uses the imported InterstitialAd name; the Facebook one is fully
     * qualified because both SDKs name the class InterstitialAd.
     */
    private InterstitialAd adMobInterstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    /**
     * All three flags start false and change only through their setters.
     */
    private boolean isLoading = false;
    private InterstitialAdLoader interstitialAdLoader;
    private boolean finish = false;
    private boolean isShowed = false;
    /**
     * Unit id kept next to the ad object; null until set.
     */
    private String adId;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public InterstitialAdLoader getInterstitialAdLoader() {
        return interstitialAdLoader;
    }

    public void setInterstitialAdLoader(InterstitialAdLoader interstitialAdLoader) {
        this.interstitialAdLoader = interstitialAdLoader;
    }

    public InterstitialAd getAdMobInterstitialAd() {
        return adMobInterstitialAd;
    }

    public void setAdMobInterstitialAd(InterstitialAd adMobInterstitialAd) {
        this.adMobInterstitialAd = adMobInterstitialAd;
    }

    public com.facebook.ads.InterstitialAd getFbInterstitialAd() {
        return fbInterstitialAd;
    }

    public void setFbInterstitialAd(com.facebook.ads.InterstitialAd fbInterstitialAd) {
        this.fbInterstitialAd = fbInterstitialAd;
    }

    public AdCachePosition getAdCachePosition() {
        return adCachePosition;
    }

    public void setAdCachePosition(AdCachePosition adCachePosition) {
        this.adCachePosition = adCachePosition;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public AdSource getAdSource() {
        return adSource;
    }

    public void setAdSource(AdSource adSource) {
        this.adSource = adSource;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }
}
