/*
 * Loads and shows a full-screen app-open ad each time the app as a whole returns to the
 * foreground, unless AdsCacheData.subUser is set. The constructor registers the instance for
 * per-activity callbacks and for process lifecycle events. The activity callbacks keep
 * currentActivity as the host for showing, and the process start event calls showAdIfAvailable.
 * fetchAd tries the configured ad units in order, moving on after each load failure, and keeps the
 * first ad that loads together with its load time. A loaded ad counts as usable for four hours,
 * and dismissing it clears it and starts the next fetch.
 */
package com.fenledex.vpn.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.fenledex.vpn.App;
import com.fenledex.vpn.dao.AdsInfo;
import com.fenledex.vpn.data.AdsCacheData;
import com.fenledex.vpn.data.AdsList;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.ArrayList;
import java.util.Date;

public class OpenAdsManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

     private static final String LOG_TAG = "ADS_O_";

    /**
     * Ad ready to show; null until a load succeeds and set back to null once it is dismissed.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final App myApplication;
    /**
     * Wall-clock milliseconds at which appOpenAd loaded; the freshness check measures from here.
     */
    private long loadTime = 0;
    /**
     * Copy of the configured app-open units in the order they are tried; stays null until the
     * config holds at least one unit.
     */
    private ArrayList<AdsInfo> openAdList = null;

    public OpenAdsManager(App myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Copies the units from AdsList the first time a non-empty list is found, and keeps that copy
     * afterwards. While the config list is empty, openAdList stays null, fetchAd returns early,
     * and the next call tries again.
     */
    public void getAdConfig() {
        if (AdsCacheData.subUser) {
            return;
        }
        AdsList adsList = AdsList.Companion.getInstance();
        if (openAdList == null) {
            if (adsList.getAdOpenAdsListAd().size() != 0) {
                openAdList = new ArrayList<>(adsList.getAdOpenAdsListAd());
            }
        }
    }

    /**
     * Index of the unit the next load uses. A successful load does not reset it, so the fetch
     * after a dismissal starts at the unit that last loaded: with three units where unit 0 fails
     * and unit 1 loads, adIndex stays 1.
     */
    int adIndex = 0;
    public void fetchAd() {
        // Returns early while a fresh ad is cached, so no second load starts over an unshown ad.
        if (isAdAvailable() || AdsCacheData.subUser) {
            return;
        }
        getAdConfig();
        if (openAdList == null || openAdList.isEmpty() || adIndex >= openAdList.size()) {
            // After every unit has failed, adIndex equals the size. It is reset to 0, but nothing loads
            // on this call, so the next call starts over at the first unit.
            if (openAdList != null && adIndex == openAdList.size()) {
                adIndex = 0;
            }
            return;
        }
        String adsId = openAdList.get(adIndex).getAdsId();
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(@NonNull AppOpenAd ad) {
                // Stores the ad and the time it arrived together, so the four-hour window starts
                // at this moment.
                OpenAdsManager.this.appOpenAd = ad;
                OpenAdsManager.this.loadTime = (new Date()).getTime();
            }

            @Override
            public void onAppOpenAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Moves straight to the next unit. The recursion ends once adIndex reaches the list
                // size.
                adIndex += 1;
                fetchAd();
            }
        };
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                myApplication, adsId, request,
                1, loadCallback);
    }

    /**
     * Plain request with no extra options set on the builder.
     */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isAdAvailable() {
        // Needs both a loaded ad and a load under four hours old. For an ad loaded 3 hours ago,
        // 10,800,000 ms is compared with a limit of 14,400,000 ms and the check passes.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /**
     * Subtracts loadTime from the current time and compares the result with numHours times
     * 3,600,000 ms.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }
    /**
     * Activity the ad is shown over; set when an activity starts and cleared when one is
     * destroyed.
     */
    private Activity currentActivity;

    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (AdsCacheData.subUser) {
            return;
        }
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null, so isAdAvailable() returns false,
                            // and fetch the ad for next time.
                            appOpenAd = null;
                            isShowingAd = false;
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Marks the ad as on screen so a process start during display does not
                            // try to show it again.
                            isShowingAd = true;
                        }
                    };
            // Shows over the activity that started last; the callback clears the ad on dismissal,
            // so each loaded ad is shown at most once.
            appOpenAd.show(currentActivity, fullScreenContentCallback);

        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            // When nothing can be shown, a load starts so an ad may be ready the next time the app
            // comes to the foreground.
            fetchAd();
        }
    }

    /**
     * Static, so every instance of this class shares the same showing state.
     */
    private static boolean isShowingAd = false;

    /**
     * Process-wide start event from ProcessLifecycleOwner, which fires when the app as a whole
     * comes to the foreground, not on every activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d(LOG_TAG, "onStart");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityPostStarted(@NonNull Activity activity) {
        // Only logs; all showing is driven by the process start event.
        Log.d(LOG_TAG, "onStart");

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
}
