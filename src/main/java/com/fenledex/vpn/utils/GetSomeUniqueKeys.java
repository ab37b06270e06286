package com.fenledex.vpn.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.fenledex.vpn.App;
import com.fenledex.vpn.data.AdsCacheData;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The ids and headers the app identifies itself with to its backend.
 */
public class GetSomeUniqueKeys {

    private static final String APP_ID = "10003";

    /**
     * The app's device id: a random UUID made on first use and kept in MMKV "vpn_unique_ids"
     * (the store ConfigRepository also writes it to).
     */
    public static synchronized String getUniqueId(Context context) {
        MMKV ids = MMKV.mmkvWithID("vpn_unique_ids");
        String id = ids.decodeString("unique_id");
        if (id == null) {
            id = UUID.randomUUID().toString();
            ids.encode("unique_id", id);
        }
        return id;
    }

    /** The advertising id from Google Play services. Blocking: call it off the main thread. */
    public static String getGoogleAdId(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }

    /** Headers of the backend requests; a new mutable map each time, as callers add to it. */
    public static Map<String, String> getHead() {
        Map<String, String> headers = new HashMap<>();
        headers.put("appId", APP_ID);
        headers.put("deviceId", getUniqueId(App.applicationContext));
        return headers;
    }

    /** Plain text of the access-token request: device, app and the time on the server's clock. */
    public static String getToken() {
        JSONObject token = new JSONObject();
        token.put("deviceId", getUniqueId(App.applicationContext));
        token.put("appId", APP_ID);
        token.put("timestamp", System.currentTimeMillis() + AdsCacheData.differenceT);
        return token.toJSONString();
    }
}
