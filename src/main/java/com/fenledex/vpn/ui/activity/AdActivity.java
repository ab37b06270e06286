/*
 * Shows one cached native ad full-screen for the splash, connect or disconnect moment, chosen by
 * the "extra_ad_type" intent extra (0, 1, anything else). onCreate binds the views, reads the
 * extras, sets up the close control from a per-type MMKV store and then starts the countdown.
 * onResume fills the template from the matching ad map in Data, and finishes at once if no ad is
 * cached. onDestroy destroys and removes the head ad of that same list, so each shown ad is used
 * once, and it clears the App.splashAdBlock flag that onCreate raised. Each close path in this
 * code calls finish, which broadcasts ADACTIVITYCLOSE.
 */
package com.fenledex.vpn.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenledex.vpn.App;
import com.fenledex.vpn.Data;
import com.fenledex.vpn.R;
import com.fenledex.vpn.dao.MessageEvent;
import com.fenledex.vpn.ui.adview.NativeTemplateStyle;
import com.fenledex.vpn.ui.adview.TemplateView;
import com.fenledex.vpn.ui.view.CountdownView;
import com.fenledex.vpn.utils.LanguageUtils;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class AdActivity extends BaseActivity {
    /**
     * Action of the broadcast sent from finish, so listeners learn that the ad screen closed,
     * whether by the user or because no ad was available.
     */
    public static final String ADACTIVITYCLOSE = "fast_ad_activity_close";
    private ImageView adClose;
    /**
     * Stays false until the countdown's end listener runs, and until then the skip area ignores
     * taps.
     */
    private boolean canSkip = false;
    private LinearLayout llSkip;
    private CountdownView cdView;

    private TemplateView adView;
    private AdLoader adLoader;
    private int adType = 0;
    private ArrayList<UnifiedNativeAd> adViewList = new ArrayList<>();

    private FrameLayout flAd;
    private int adLevel = 0;
    /**
     * Read from "extra_ad_to_main"; it only matters for type 0, where it lets onDestroy post a
     * MessageEvent.
     */
    private boolean tomain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Raised for the whole lifetime of this screen and lowered again only in onDestroy.
        App.splashAdBlock = true;
        setContentView(R.layout.activity_ad);
        // Views must be bound before initData because initAdButton configures them, and the
        // countdown is started only after it has its settings.
        initView();
        initData();
        cdView.timeStart();
    }


    /**
     * Looks up the list stored under "ad_id" in the given MMKV store, destroys its first ad and
     * drops the list from the map once it is empty. A missing or empty list is left untouched.
     * Index 0 is the ad that loadAd displays.
     */
    private void destroyAds(String configId, HashMap<String, ArrayList<UnifiedNativeAd>> adMap) {
        String adId = MMKV.mmkvWithID(configId).decodeString("ad_id");
        ArrayList<UnifiedNativeAd> ads = adMap.get(adId);
        if (adMap.size() == 0 || ads == null || ads.size() == 0) {
        } else {
            ads.get(0).destroy();
            ads.remove(0);
            if (ads.isEmpty()) {
                adMap.remove(adId);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // Each type releases from the same store and map that loadAd read. The main-screen event
        // is also held back while App.privacyBlock is true.
        if (adType == 0) {
            destroyAds("ad_config_main", Data.adMapSplash);
            if (tomain && !App.privacyBlock)
                EventBus.getDefault().post(new MessageEvent(true, AdActivity.class));
        } else if (adType == 1)
            destroyAds("ad_config_connect", Data.adMapConnect);
        else if (adType==2)
            destroyAds("ad_config_disconnect",Data.adMapDisConnect);
        App.splashAdBlock = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and shows the same head ad again, because nothing is removed until
        // onDestroy.
        if (adType == 0)
            loadAd(0, Data.adMapSplash, "ad_config_main");
        else if (adType == 1)
            loadAd(1, Data.adMapConnect, "ad_config_connect");
        else
            loadAd(2, Data.adMapDisConnect, "ad_config_disconnect");
    }

    /**
     * Shows the newest ad, the list's last element, not the head; a null or empty list closes the
     * screen.
     */
    private void loadAdFromLastedCache(int adType, ArrayList<UnifiedNativeAd> ads) {
        if (ads == null || ads.size() == 0) {
            finish();
        } else {
            UnifiedNativeAd ad = ads.get(ads.size() - 1);
            NativeTemplateStyle style = new NativeTemplateStyle.Builder().build();
            style.setAdType(adType);
            adView.setStyles(style);
            adView.setNativeAd(ad);
            adView.setVisibility(View.VISIBLE);
            flAd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Either lookup can fail: a null or empty map, or no list under the configured "ad_id". Both
     * finish at once, which still sends the close broadcast. Otherwise the ad type goes into the
     * template style before the ad is bound, and both the template and its frame become visible.
     */
    private void loadAd(int adType, HashMap<String, ArrayList<UnifiedNativeAd>> adMap, String configId) {
        if (adMap == null || adMap.size() == 0) {
            finish();
        } else {
            ArrayList<UnifiedNativeAd> nativeAds = adMap.get(MMKV.mmkvWithID(configId).decodeString("ad_id"));
            if (nativeAds == null || nativeAds.size() == 0) {
                finish();
            } else {
                UnifiedNativeAd ad = nativeAds.get(0);
                NativeTemplateStyle style = new NativeTemplateStyle.Builder().build();
                style.setAdType(adType);
                adView.setStyles(style);
                adView.setNativeAd(ad);
                adView.setVisibility(View.VISIBLE);
                flAd.setVisibility(View.VISIBLE);
            }
        }
    }


    private void initData() {
        // Missing extras default to splash type 0 and no main-screen event.
        adType = getIntent().getIntExtra("extra_ad_type", 0);
        adLevel = getIntent().getIntExtra("extra_ad_level", 0);
        tomain = getIntent().getBooleanExtra("extra_ad_to_main", false);
        // When MMKV has no value, the default close style differs per type: 2 for splash, 1 for
        // connect and 0 (big button) for disconnect.
        if (adType == 0)
            initAdButton(MMKV.mmkvWithID("ad_config_main").decodeInt("ad_close_style", 2));
        else if (adType == 1)
            initAdButton(MMKV.mmkvWithID("ad_config_connect").decodeInt("ad_close_style", 1));
        else
            initAdButton(MMKV.mmkvWithID("ad_config_disconnect").decodeInt("ad_close_style", 0));
    }

    private void initView() {
        cdView = findViewById(R.id.cd_view);
        adClose = findViewById(R.id.iv_ad_close);
        adView = findViewById(com.network.tools.fast.vpn.R.id.ad_template);
        llSkip = findViewById(R.id.ll_skip);
        flAd = findViewById(R.id.fl_ad);

    }

    //广告关闭按钮样式：2 倒计时后可跳过，1 小关闭按钮，其他 大关闭按钮
    private void initAdButton(int closeStyle) {
        if (closeStyle == 2) {
            adClose.setVisibility(View.GONE);
            llSkip.setBackgroundColor(Color.GRAY);
            Locale locale = LanguageUtils.getSetLocale(this);
            // Only the label layout depends on the locale. With a max time of 5, Chinese shows the
            // number first, followed by "s " and the skip text, for example "5s …"; other
            // languages show the skip text, then the number and "s".
            if (Locale.CHINESE.getLanguage().equals(locale.getLanguage()))
                cdView.setMaxTime(5).setBgCorner(0).setBgStyle(CountdownView.BgStyle.FILL
                ).setLeftStr("").setRightStr("s " + getString(R.string.string_ads_skip)).setEndListener(() -> {
                    // When the countdown ends, the label switches to the skip-button text and taps
                    // start closing the screen.
                    cdView.setText(getString(R.string.string_ads_skip_btn));
                    canSkip = true;
                });
            else
                cdView.setMaxTime(5).setBgCorner(0).setBgStyle(CountdownView.BgStyle.FILL
                ).setLeftStr(getString(R.string.string_ads_skip)).setRightStr("s").setEndListener(() -> {
                    cdView.setText(getString(R.string.string_ads_skip_btn));
                    canSkip = true;
                });
            cdView.setVisibility(View.VISIBLE);
            llSkip.setOnClickListener(v -> {
                if (canSkip)
                    finish();
            });
        } else if (closeStyle == 1) {
            cdView.setVisibility(View.GONE);
            adClose.setVisibility(View.VISIBLE);
            adClose.setImageResource(R.drawable.ic_ad_close);
            llSkip.setBackgroundColor(Color.TRANSPARENT);
            // Style 1 and the big-button style close on the first tap, with no countdown.
            llSkip.setOnClickListener(v -> {
                finish();
            });
        } else {
            cdView.setVisibility(View.GONE);
            adClose.setImageResource(R.drawable.ic_ad_close_big);
            adClose.setVisibility(View.VISIBLE);
            llSkip.setBackgroundColor(Color.TRANSPARENT);
            llSkip.setOnClickListener(v -> {
                finish();
            });
        }
    }

    @Override
    public void finish() {
        // Sent before super.finish on every call, including the early exits from loadAd.
        sendBroadcast(new Intent(ADACTIVITYCLOSE));
        super.finish();

    }
}
