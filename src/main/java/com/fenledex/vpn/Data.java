package com.fenledex.vpn;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The older ad caches and request indices of AdsRepository. Everything else the older code shared
 * (subUser, adsInfoList, click/impression counts, count-down texts, file credentials) lives in
 * data.AdsCacheData. adListBanner holds AdMob views, unlike AdsCacheData.adListBanner.
 */
public class Data {
    public static ArrayList<AdView> adListBanner = new ArrayList<>();
    public static ArrayList<InterstitialAd> adListSplashIn = new ArrayList<>();
    public static ArrayList<InterstitialAd> adListConnectIn = new ArrayList<>();
    public static ArrayList<InterstitialAd> adListDisConnectIn = new ArrayList<>();

    // Native ads per placement, keyed by ad unit id.
    public static HashMap<String, ArrayList<UnifiedNativeAd>> adMapSplash = new HashMap<>();
    public static HashMap<String, ArrayList<UnifiedNativeAd>> adMapConnect = new HashMap<>();
    public static HashMap<String, ArrayList<UnifiedNativeAd>> adMapDisConnect = new HashMap<>();
    public static HashMap<String, ArrayList<UnifiedNativeAd>> adMapMainBanner = new HashMap<>();
    public static HashMap<String, ArrayList<UnifiedNativeAd>> adMapEmbed = new HashMap<>();
    public static HashMap<String, ArrayList<UnifiedNativeAd>> adMapConnectReport = new HashMap<>();
    public static HashMap<String, ArrayList<UnifiedNativeAd>> adMapLocal = new HashMap<>();

    // Index of the next unit to try in each sorted list of AdsRepository.
    public static int requestAdIndexBanner;
    public static int requestAdIndexInSplash;
    public static int requestAdIndexInConnect;
    public static int requestAdIndexInDisConnect;
    public static int requestAdIndexNaSplash;
    public static int requestAdIndexNaBanner;
    public static int requestAdIndexNaConnect;
    public static int requestAdIndexNaDisConnect;
    public static int requestAdIndexNaEmbed;
    public static int requestAdIndexNaConnectReport;
    public static int requestAdIndexNaLocal;
}
