/*
 * Mutable holder for one cached native ad slot. It holds the cache position, ad type and ad
 * source, a Facebook native ad and a Google unified native ad, and the close and ad button
 * statuses. It also keeps the loader that fills the slot, a Google AdLoader.Builder, the unit id,
 * and loading, showed and finish flags. Every member is a plain getter or setter, and the class
 * keeps no link between adSource and which ad field holds a value.
 */
package com.fenledex.vpn.dao;

import com.facebook.ads.NativeAd;
import com.fenledex.vpn.ads.NativeAdLoader;
import com.fenledex.vpn.data.AdsCacheData.AdCachePosition;
import com.fenledex.vpn.data.AdsCacheData.AdSource;
import com.fenledex.vpn.data.AdsCacheData.AdType;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class MyNativeAd {

    private AdCachePosition adCachePosition;
    private AdType adType;
    private AdSource adSource;

    private NativeAd fbNativeAd;
    private UnifiedNativeAd adMobNativeAd;

    /**
     * Both status values default to 0 here, unlike AdsInfo and PositionAdsInfo, where
     * adButtonStatus starts at 2.
     */
    private int closeButtonStatus;
    private int adButtonStatus;
    /**
     * The three flags start false and change only through their setters.
     */
    private boolean isLoading = false;
    private boolean isShowed = false;
    private NativeAdLoader nativeAdLoader;
    private boolean finish = false;
    /**
     * Holds an AdLoader.Builder, not a built AdLoader.
     */
    private AdLoader.Builder admobAdloader;
    /**
     * Unit id; null until set.
     */
    private String adId;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public AdLoader.Builder getAdmobAdloader() {
        return admobAdloader;
    }

    public void setAdmobAdloader(AdLoader.Builder admobAdloader) {
        this.admobAdloader = admobAdloader;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public int getCloseButtonStatus() {
        return closeButtonStatus;
    }

    public void setCloseButtonStatus(int closeButtonStatus) {
        this.closeButtonStatus = closeButtonStatus;
    }

    public int getAdButtonStatus() {
        return adButtonStatus;
    }

    public void setAdButtonStatus(int adButtonStatus) {
        this.adButtonStatus = adButtonStatus;
    }

    public UnifiedNativeAd getAdMobNativeAd() {
        return adMobNativeAd;
    }

    public void setAdMobNativeAd(UnifiedNativeAd adMobNativeAd) {
        this.adMobNativeAd = adMobNativeAd;
    }

    public NativeAd getFbNativeAd() {
        return fbNativeAd;
    }

    public void setFbNativeAd(NativeAd fbNativeAd) {
        this.fbNativeAd = fbNativeAd;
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

    public NativeAdLoader getNativeAdLoader() {
        return nativeAdLoader;
    }

    public void setNativeAdLoader(NativeAdLoader nativeAdLoader) {
        this.nativeAdLoader = nativeAdLoader;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }
}
