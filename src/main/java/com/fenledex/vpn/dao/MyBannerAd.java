/*
 * Mutable holder for one cached banner ad slot: its cache position, ad type and ad source, and one
 * field for each banner form from Facebook Audience Network and Google Mobile Ads. These forms are
 * a Facebook native banner, a Google unified native ad, and each SDK's AdView. The slot also
 * carries the close and ad button status values, the loader that fills it, and loading and finish
 * flags. Every member is a plain getter or setter. The class keeps no link between adSource and
 * the ad fields, so callers decide which field to fill and read.
 */
package com.fenledex.vpn.dao;

import com.facebook.ads.NativeBannerAd;
import com.fenledex.vpn.ads.BannerAdLoader;
import com.fenledex.vpn.data.AdsCacheData.AdCachePosition;
import com.fenledex.vpn.data.AdsCacheData.AdSource;
import com.fenledex.vpn.data.AdsCacheData.AdType;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class MyBannerAd {

    private AdCachePosition adCachePosition;
    private AdType adType;
    private AdSource adSource;

    private NativeBannerAd fbNativeBannerAd;
    private UnifiedNativeAd adMobNativeBannerAd;
    /**
     * Both AdView fields use fully qualified names because both SDKs call the class AdView; the
     * imported AdView is the Google one.
     */
    private com.facebook.ads.AdView fbBannerAd;
    private com.google.android.gms.ads.AdView adMobBannerAd;
    /**
     * Both status values have no initializer, so they are 0 until set.
     */
    private int closeButtonStatus;
    private int adButtonStatus;
    /**
     * isLoading and finish start false and change only through their setters.
     */
    private boolean isLoading = false;
    private BannerAdLoader bannerAdLoader;
    private boolean finish = false;

    public NativeBannerAd getFbNativeBannerAd() {
        return fbNativeBannerAd;
    }

    public void setFbNativeBannerAd(NativeBannerAd fbNativeBannerAd) {
        this.fbNativeBannerAd = fbNativeBannerAd;
    }

    public UnifiedNativeAd getAdMobNativeBannerAd() {
        return adMobNativeBannerAd;
    }

    public void setAdMobNativeBannerAd(UnifiedNativeAd adMobNativeBannerAd) {
        this.adMobNativeBannerAd = adMobNativeBannerAd;
    }

    public com.facebook.ads.AdView getFbBannerAd() {
        return fbBannerAd;
    }

    public void setFbBannerAd(com.facebook.ads.AdView fbBannerAd) {
        this.fbBannerAd = fbBannerAd;
    }

    /**
     * Return type AdView here is the imported Google class, matching the adMobBannerAd field.
     */
    public AdView getAdMobBannerAd() {
        return adMobBannerAd;
    }

    public void setAdMobBannerAd(AdView adMobBannerAd) {
        this.adMobBannerAd = adMobBannerAd;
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

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public BannerAdLoader getBannerAdLoader() {
        return bannerAdLoader;
    }

    public void setBannerAdLoader(BannerAdLoader bannerAdLoader) {
        this.bannerAdLoader = bannerAdLoader;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
