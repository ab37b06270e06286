/*
 * Holds process-wide static state shared by code that deals with ads, VPN servers and traffic:
 * four enums naming ad placements, cache slots, sources and formats, plus string keys, retry and
 * click counters, byte counters, server lists and the loaded configuration. Nothing here is
 * synchronized and no method resets it, so each reader and writer shares one copy for as long as
 * the class stays loaded. Any value must be assigned before other code reads it; until then, unset
 * object fields are null and numbers are zero.
 */
package com.fenledex.vpn.data;

import com.facebook.ads.AdView;
import com.fenledex.vpn.dao.AdsInfo;
import com.fenledex.vpn.dao.ConfigInfo;
import com.fenledex.vpn.dao.ServerInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ad cache data
 */
public class AdsCacheData {

    /**
     * NULL is an ordinary enum constant, not Java null, so a check for it must compare against
     * Position.NULL rather than test for null.
     */
    public enum  Position implements Serializable{//记录Ad的广告位
        SPLASHAD,
        CONNECTAD,
        DISCONNECTAD,
        MAINBANNERAD,
        EMBEDAD,
        LOCALAD,
        CONNECTREPORTAD,
        BACKAD,
        OPENAD,
        NULL,
    }

    public enum AdCachePosition implements Serializable{
        INTERSTITIAL4DC,
        INTERSTITIAL4C,
        NATIVE4DC,
        NATIVE4C,
        BANNER4NORMAL,
    }

    public enum AdSource implements Serializable{
        FB,
        AdMob,
    }

    public enum AdType implements Serializable{
        INTERSTITIALAD,
        NATIVEAD,
        BANNERAD,
    }
    /**
     * This field has package-private access, so only classes in com.fenledex.vpn.data can read it;
     * the other keys below are public constants.
     */
    static String PREF_USAGE = "daily_usage";
    /**
     * These two strings and configInfo start as null and stay null until some code assigns them,
     * so readers must allow for null.
     */
    public static String FileUsername ;
    public static String FilePassword ;

    public static long LongDataUsage;
    public static final String ADCANSHOW = "ads_can_show";

    public static final String ADCLICKTIMES = "ads_click_times";

    public static final String ADSHOWTIMES = "ads_show_times";

    public static final String ADSHOWTIMEFLAG = "ads_show_time_flag";

    public static boolean adFailedMain = false;
    public static boolean adFailedDisConnect = false;
    public static boolean adFailedConnect = false;
    public static final String EXTRA_AD_POSITION = "extra_ad_position";
    public static final String EXTRA_AD_TYPE = "extra_ad_type";
    public static final String EXTRA_AD_TOMAIN = "extra_ad_to_main";
    public static final String EXTRA_AD_LEVEL = "extra_ad_level";


    /**
     * These three counters take the int default of 0, the same starting value the AD counters
     * below set explicitly.
     */
    public static int retryTimesMain;
    public static int retryTimesDisConnect;
    public static int retryTimesConnect;
    public static int retryTimesMainAD = 0;
    public static int retryTimesDisConnectAD = 0;
    public static int retryTimesConnectAD = 0;
    public static int retryTimesBannerAD = 0;

    /**
     * These are boxed Long values: arithmetic on them unboxes, so assigning null to any of them
     * makes later arithmetic throw NullPointerException.
     */
    public static Long upload = 0L;
    public static Long download = 0L;
    public static Long lastUpload = 0L;
    public static Long lastDownload = 0L;

    //广告倒计时
    public static long LongCountDown = 0;
    public static String StringCountDown ;
    public static String StringCountDownForReport;
    //VPN server lists
    public static List<ServerInfo> peersInfoListWithDelaySpeed = new ArrayList<ServerInfo>();
    public static List<ServerInfo> peersInfoListWithDelayDefault = new ArrayList<ServerInfo>();
    public static List<ServerInfo> peersInfoList = new ArrayList<ServerInfo>();
    /**
     * The 1 is only an initial capacity; the list still grows past one AdView when more are added.
     */
    public static ArrayList<AdView> adListBanner = new  ArrayList<AdView>(1);
    public static List<AdsInfo> adsInfoList = new ArrayList<AdsInfo>();
    public static ConfigInfo configInfo;

    public static int adClickTimes = 0;
    public static int adImpressTimes = 0;

    /**
     * volatile makes a write to these flags visible to other threads without locking, but a read
     * followed by a write on one of them is still not atomic.
     */
    public static volatile boolean speedTestTag = false;
    public static volatile boolean speedTestIsRunning = false;
    public static volatile boolean timerTaskStop = false;

    public static long differenceT = 0;
    //user or sub user tag
    public static boolean subUser = true;
    public static boolean VPN_UPLOAD_TAG = true;
}
