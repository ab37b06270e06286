/*
 * Fetches the app's remote settings, ad list, access token and IP location from a backend, and
 * reports the device's identifiers until one upload has succeeded. Every call except getToken's
 * cached path does its work on the LocalThreadPools pool. The token, ad and config fetches first
 * look in ACache for a whole raw response saved earlier, and only when none is found do they build
 * a Volley request and enqueue it on the shared SingleVolleyRequestQueue. Parsed results go to
 * shared places other code reads (AdsCacheData, AppConfiguration, MMKV stores, AdsGetConfigStatus)
 * or to the caller's listener. Instances come only from getInstance, which keeps the Context of
 * its first caller.
 */
package com.fenledex.vpn.repository

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.alibaba.fastjson.JSON
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.fenledex.vpn.App
import com.fenledex.vpn.adapter.AdsGetConfigStatus
import com.fenledex.vpn.api.AdsConfigListenerInterface
import com.fenledex.vpn.api.LocalInfoListenerInterface
import com.fenledex.vpn.api.TKInfoListenerInterface
import com.fenledex.vpn.dao.AdsInfo
import com.fenledex.vpn.dao.ConfigInfo
import com.fenledex.vpn.dao.LocalInfo
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.utils.ACache
import com.fenledex.vpn.utils.AESUtil
import com.fenledex.vpn.utils.AppAPI
import com.fenledex.vpn.utils.AppConfiguration
import com.fenledex.vpn.utils.GetSomeUniqueKeys
import com.fenledex.vpn.utils.GlobalContent
import com.fenledex.vpn.utils.LocalThreadPools
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.utils.SingleVolleyRequestQueue
import com.fenledex.vpn.utils.Utils
import com.fenledex.vpn.utils.XJsonObjectRequest
import com.fenledex.vpn.utils.XStringRequest
import com.tencent.mmkv.MMKV
import org.json.JSONObject

/**
 * Single shared repository; the private constructor leaves the companion's getInstance as the only
 * way to obtain it.
 */
class ConfigRepository private constructor(context: Context) {
    /**
     * Set once in init and held for the singleton's life; it is used for the pool, the request
     * queue, ACache and ID lookups, and it is whichever Context the first getInstance call passed.
     */
    private val context: Context


    /**
     * 获取本地信息
     */
    fun getLocalInfo(ip: String, localInfoListener: LocalInfoListenerInterface) {
        // The whole body runs on the pool, so this method returns at once and results reach the
        // caller only through localInfoListener.
        LocalThreadPools.getInstance(context).execute {
            // build request
            val apiUrl = AppAPI.API
            val ipUrl = apiUrl + "app/v2/ip/get"

            // Built but not enqueued; only the geoip request below is sent
            val request = object : XStringRequest(
                Request.Method.GET,
                "$ipUrl/$ip",
                Response.Listener { response ->
                    try {
                        LogUtils.d("LOCAL_INFO_JSON_2", response)
                        val jsonObject = JSON.parseObject(response)
                        val status = jsonObject.getInteger("status")
                        // This endpoint wraps its payload in status and data; only status 200 goes
                        // on to parse "data", while a missing or other status calls neither
                        // onSuccess nor onFailed.
                        if (status != null && status == 200) {
                            val localInfoFromMain = JSON.parseObject(
                                jsonObject.getString("data"),
                                LocalInfo.LocalInfoFromMain::class.java
                            )
                            val localInfo = LocalInfo()
                            localInfo.setLocalInfoFromMain(localInfoFromMain)
                            localInfoListener.onSuccess(localInfo)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { localInfoListener.onFailed() }) {
                override fun getHeaders(): Map<String, String> {
                    val headers = GetSomeUniqueKeys.getHead()
                    // Overwrites whatever User-Agent getHead returned with a fixed desktop browser
                    // string; the geo request below does the same.
                    headers["User-Agent"] =
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/84.0.4147.105 Safari/537.36"
                    return headers
                }
            }
            // A network error or a body that does not parse ends in localInfoListener.onFailed.
            val geoIpRequest = object : StringRequest(Request.Method.GET,
                AppAPI.GEO_IP + ip,
                Response.Listener { response ->
                    try {
                        LogUtils.d("LOCAL_INFO_JSON_1", response)
                        // Unlike the wrapped endpoint above, this service's body is the location
                        // object itself, so it is parsed straight into LocalInfoFromMain without
                        // any status check.
                        val localInfoFromMain =
                            JSON.parseObject(response, LocalInfo.LocalInfoFromMain::class.java)
                        val localInfo = LocalInfo()
                        localInfo.setLocalInfoFromMain(localInfoFromMain)
                        localInfoListener.onSuccess(localInfo)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        localInfoListener.onFailed()
                    }
                }, Response.ErrorListener { error ->
                    LogUtils.d("LOCAL_INFO_ERROR", error.message.toString() + "")
                    localInfoListener.onFailed()
                }) {
                override fun getHeaders(): Map<String, String> {
                    val headers = GetSomeUniqueKeys.getHead()
                    headers["User-Agent"] =
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/84.0.4147.105 Safari/537.36"
                    return headers
                }
            }

            // Sent through addToRequestQueueForToken, the same queue entry getToken uses, not the
            // addToRequestQueue used by the ad, config and install calls.
            SingleVolleyRequestQueue.getInstance(context).addToRequestQueueForToken(geoIpRequest)
        }
    }

    /**
     * 获取token
     */
    fun getToken(tkInfoListenerInterface: TKInfoListenerInterface?) {
        // Two paths. A cached response is parsed on the calling thread, so the listener can be
        // called before getToken returns. Otherwise the POST is built on the pool and the listener
        // is called from the Volley callbacks.
        val aCache = ACache.get(context)
        // The saved value is the entire response body, status and data together, so the cached
        // path and the network path parse it the same way.
        val cachedResponse = aCache.getAsString("fast_token_saved")
        if (cachedResponse != null) {
            try {
                val jsonObject = JSON.parseObject(cachedResponse)
                val status = jsonObject.getInteger("status")
                // A missing or non-200 status calls onFailed, as the network path below does.
                if (status != null) {
                    if (status == 200) {
                        val tkData =
                            JSON.parseObject(jsonObject.getString("data"), ConfigInfo::class.java)
                        // Example: a cached body {"status":200,"data":{...}} sets
                        // AdsCacheData.configInfo and calls onSuccess, while {"status":401} calls
                        // onFailed and leaves configInfo untouched.
                        AdsCacheData.configInfo = tkData
                        // If "data" is absent, fastjson's parseObject returns null, so configInfo
                        // becomes null, reading expireTime throws, and the catch turns that into
                        // onFailed.
                        LogUtils.d("TOKEN_GET_EXT", tkData.expireTime.toString() + "")
                        if (tkInfoListenerInterface != null) {
                            tkInfoListenerInterface.onSuccess()
                        }
                    } else tkInfoListenerInterface?.onFailed()
                } else tkInfoListenerInterface?.onFailed()
            } catch (e: Exception) {
                e.printStackTrace()
                if (tkInfoListenerInterface != null) {
                    tkInfoListenerInterface.onFailed()
                }
            }
        } else {
            // Reached only when nothing is stored under fast_token_saved, i.e. on first use or
            // once the cached entry is no longer returned.
            LocalThreadPools.getInstance(context).execute {
                val stringRequest: XStringRequest =
                    object : XStringRequest(Request.Method.POST,
                        AppAPI.API + "app/v2/accessToken/get", Response.Listener { response ->
                            try {
                                val jsonObject = JSON.parseObject(response)
                                val status = jsonObject.getInteger("status")
                                if (status != null) {
                                    if (status == 200) {
                                        val resData = jsonObject.getString("data")
                                        val tkData = JSON.parseObject(
                                            resData,
                                            ConfigInfo::class.java
                                        )
                                        AdsCacheData.configInfo = tkData
                                        // Only a response whose data string parsed into a
                                        // ConfigInfo is saved, with 3600 as its ACache lifetime
                                        // argument. While that entry is returned, later getToken
                                        // calls skip the network.
                                        if (tkData != null && resData != null) {
                                            aCache.put(
                                                "fast_token_saved",
                                                response,
                                                3600
                                            )
                                        }
                                        LogUtils.d(
                                            "TOKEN_GET_EXT",
                                            tkData.expireTime.toString() + ""
                                        )
                                        if (tkInfoListenerInterface != null) {
                                            tkInfoListenerInterface.onSuccess()
                                        }
                                    } else tkInfoListenerInterface?.onFailed()
                                } else tkInfoListenerInterface?.onFailed()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                if (tkInfoListenerInterface != null) {
                                    tkInfoListenerInterface.onFailed()
                                }
                            }
                        },
                        Response.ErrorListener {
                            if (tkInfoListenerInterface != null) {
                                tkInfoListenerInterface.onFailed()
                            }
                        }) {

                        override fun getHeaders(): Map<String, String> {
                            return super.getHeaders()
                        }

                        @Throws(AuthFailureError::class)
                        override fun getBody(): ByteArray {
                            // The body is not JSON built here but the string
                            // AESUtil.encryptToBase64 returns for GetSomeUniqueKeys.getToken() and
                            // GlobalContent.Token2, sent as UTF-8 bytes.
                            return AESUtil.encryptToBase64(
                                GetSomeUniqueKeys.getToken(),
                                GlobalContent.Token2
                            ).toByteArray(Charsets.UTF_8)
                        }

                        override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
                            if (response != null) {
                                // This runs for every response, whatever its status, before the
                                // body is parsed. The server's Date header is handed to
                                // Utils.syncServerDate even when the body later fails to parse.
                                Utils.syncServerDate(response.headers?.get("Date"))
                            }
                            return super.parseNetworkResponse(response)
                        }

                        // Volley takes the Content-Type from getBodyContentType, and the older
                        // getPostBodyContentType hook is overridden to the same value.
                        override fun getBodyContentType(): String {
                            return "application/json; charset=utf-8"
                        }

                        override fun getPostBodyContentType(): String {
                            return "application/json; charset=utf-8"
                        }
                    }
                stringRequest.headers
                // Volley's DefaultRetryPolicy with a 2500 ms timeout, 0 retries and multiplier 1.0
                // allows one attempt, so a reply slower than 2.5 s goes to the ErrorListener and
                // onFailed.
                stringRequest.retryPolicy = DefaultRetryPolicy(
                    2500,
                    0,
                    1.0f
                )
                SingleVolleyRequestQueue.getInstance(context).addToRequestQueueForToken(
                    stringRequest
                )
            }
        }
    }


    /**
     * 获取广告配置
     */
    fun getAdsConfig() {
        // Reports only through AdsGetConfigStatus and AdsCacheData, since there is no listener
        // parameter.
        val threadPool = LocalThreadPools.getInstance(context)
        threadPool.execute {
            val aCache = ACache.get(context)
            val cachedResponse = aCache.getAsString("fast_ads_config_saved")
            if (cachedResponse != null) {
                try {
                    LogUtils.d("ADS_INFO_CACHE", cachedResponse)
                    val jsonObject = JSON.parseObject(cachedResponse)
                    val status = jsonObject.getInteger("status")
                    // On this cached path nothing sets FAILED, so a missing or non-200 status, or
                    // a parse error, leaves the state as it was.
                    if (status != null) {
                        if (status == 200) {
                            val dataJson = JSON.parseObject(jsonObject.getString("data"))
                            val loadAdsRes = dataJson.getString("ads")
                            // The raw ads array text is stored through putAdsInfoJson before it is
                            // parsed. The parsed list then replaces AdsCacheData.adsInfoList as a
                            // new ArrayList.
                            AppConfiguration.putAdsInfoJson(App.applicationContext, loadAdsRes)
                            val resData = JSON.parseArray<AdsInfo>(
                                loadAdsRes,
                                AdsInfo::class.java
                            )
                            AdsCacheData.adsInfoList = ArrayList(resData)
                            AdsGetConfigStatus.updateState(
                                AdsConfigListenerInterface.State.SUCCESS
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // deviceId comes from GetSomeUniqueKeys.getUniqueId; appId and adsPlatform are
                // fixed query values.
                var url = AppAPI.API + "app/v2/ad/list?appId=10003" +
                        "&deviceId=" + GetSomeUniqueKeys.getUniqueId(context)
                url += "&adsPlatform=-1"
                val stringRequest: XStringRequest =
                    object : XStringRequest(
                        Request.Method.GET,
                        url,
                        Response.Listener { response ->
                            try {
                                Log.d("ADS_INFO_JSON", response + "")
                                val jsonObject = JSON.parseObject(response)
                                val status = jsonObject.getInteger("status")
                                if (status != null) {
                                    if (status == 200) {
                                        val dataJson =
                                            JSON.parseObject(jsonObject.getString("data"))
                                        val loadAdsRes = dataJson.getString("ads")
                                        // A 200 response whose ads field is null or empty stores
                                        // nothing, caches nothing and leaves the
                                        // AdsGetConfigStatus state unchanged.
                                        if (loadAdsRes != null && loadAdsRes.isNotEmpty()) {
                                            AppConfiguration.putAdsInfoJson(
                                                App.applicationContext,
                                                loadAdsRes
                                            )
                                            // If parsing throws here, the ads JSON has already
                                            // been stored by putAdsInfoJson, but the response is
                                            // not cached and the state is FAILED.
                                            val resData = JSON.parseArray<AdsInfo>(
                                                loadAdsRes,
                                                AdsInfo::class.java
                                            )
                                            aCache.put(
                                                "fast_ads_config_saved",
                                                response,
                                                3600
                                            )
                                            // The cache entry is written just before the list and
                                            // state are set, so a response that reaches this line
                                            // is served from ACache on the next call.
                                            AdsCacheData.adsInfoList = ArrayList(resData)
                                            AdsGetConfigStatus.updateState(
                                                AdsConfigListenerInterface.State.SUCCESS
                                            )
                                        }
                                    } else AdsGetConfigStatus.updateState(AdsConfigListenerInterface.State.FAILED)
                                } else AdsGetConfigStatus.updateState(AdsConfigListenerInterface.State.FAILED)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                AdsGetConfigStatus.updateState(AdsConfigListenerInterface.State.FAILED)
                            }
                        },
                        Response.ErrorListener {
                            // Network errors, parse failures and non-200 statuses report FAILED.
                            AdsGetConfigStatus.updateState(
                                AdsConfigListenerInterface.State.FAILED
                            )
                        }
                    ) {

                        // Headers here are exactly what getHead returns, with no User-Agent
                        // override as in getLocalInfo.
                        override fun getHeaders(): Map<String, String> {
                            return GetSomeUniqueKeys.getHead()
                        }
                    }
                SingleVolleyRequestQueue.getInstance(context).addToRequestQueue(
                    stringRequest
                )
            }
        }
    }

    /**
     * Gathers the device's identifiers on the pool, saves them in the vpn_unique_ids MMKV store,
     * and hands them to uploadInfo together with the country from Utils.getCountry.
     */
    fun updateIds() {
        val threadPool = LocalThreadPools.getInstance(context)
        threadPool.execute {
            try {
                val uniqueID = GetSomeUniqueKeys.getUniqueId(context)
                val androidID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                val googleAdsID = GetSomeUniqueKeys.getGoogleAdId(context)
                val countryCode = Utils.getCountry(context)
                val shareTraffic = MMKV.mmkvWithID("vpn_unique_ids")
                shareTraffic.putString("google_ad_id", googleAdsID)
                shareTraffic.putString("unique_id", uniqueID)
                shareTraffic.putString("android_id", androidID)
                uploadInfo(googleAdsID, androidID, uniqueID, countryCode)
            } catch (e: Exception) {
                e.printStackTrace()
                // If any step in the try throws, for example the ad ID lookup, the whole sequence
                // runs again here with google_ad_id saved and sent as "N/A".
                val uniqueID = GetSomeUniqueKeys.getUniqueId(context)
                val androidID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                val googleAdsID = "N/A"
                val countryCode = Utils.getCountry(context)
                val shareTraffic = MMKV.mmkvWithID("vpn_unique_ids")
                shareTraffic.putString("google_ad_id", googleAdsID)
                shareTraffic.putString("unique_id", uniqueID)
                shareTraffic.putString("android_id", androidID)
                uploadInfo(googleAdsID, androidID, uniqueID, countryCode)
            }
        }
    }

    /**
     * Sends the install report only while the default MMKV flag vpn_upload_tag is false. Example:
     * on first start the flag is false and the POST goes out; after a response the flag becomes
     * true, and later calls still build the request but never enqueue it.
     */
    private fun uploadInfo(googleAdsId: String, androidId: String, uniqueId: String, region: String) {
        val threadPool = LocalThreadPools.getInstance(context)
        threadPool.execute {
            // The map keys become the JSON field names of the body. systemVersion joins model,
            // release and SDK level with "|", e.g. "<model>|Android-13|33".
            val deviceIdsMap = HashMap<String, String>()
            deviceIdsMap["googleAdsId"] = googleAdsId
            deviceIdsMap["deviceId"] = uniqueId
            deviceIdsMap["androidId"] = androidId
            deviceIdsMap["region"] = region
            deviceIdsMap["appId"] = "10003"
            deviceIdsMap["systemVersion"] =
                (Build.MODEL + "|Android-" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT)
            // Wrapped as an org.json JSONObject because that is the body type XJsonObjectRequest
            // is given here, unlike the fastjson parsing in the other methods.
            val jsonObject = JSONObject(deviceIdsMap as Map<*, *>)
            LogUtils.d("IDSUP", jsonObject.toString())
            // Each listener only records the outcome in AdsCacheData.VPN_UPLOAD_TAG; the response
            // body itself is ignored.
            val request: XJsonObjectRequest = object : XJsonObjectRequest(
                Request.Method.POST,
                AppAPI.API + "app/v2/user/install",
                jsonObject,
                Response.Listener<JSONObject> { AdsCacheData.VPN_UPLOAD_TAG = true },
                Response.ErrorListener { AdsCacheData.VPN_UPLOAD_TAG = false }) {

                override fun getHeaders(): Map<String, String> {
                    return GetSomeUniqueKeys.getHead()
                }
            }
            // The flag is read from the default MMKV store, not from vpn_unique_ids where
            // updateIds saved the identifiers.
            if (!MMKV.defaultMMKV().decodeBool("vpn_upload_tag", false)) {
                SingleVolleyRequestQueue.getInstance(context).addToRequestQueue(request)
                // Only this request's end counts, because the queue is shared, and other requests
                // finishing on it must not overwrite the stored flag. Once this request ends, the
                // flag takes whatever value its listener left in VPN_UPLOAD_TAG: true after a
                // response, false after an error (so the next start tries again).
                SingleVolleyRequestQueue.getInstance(context).whenFinished(request) {
                    val shareTraffic = MMKV.defaultMMKV()
                    shareTraffic.encode("vpn_upload_tag",
                        AdsCacheData.VPN_UPLOAD_TAG
                    )
                }
            }
        }
    }

    // 获取总配置
    fun getConfig() {
        // Copies six server settings into the vpn_settings MMKV store. There is no listener, and
        // errors are only logged.
        val threadPool = LocalThreadPools.getInstance(context)
        threadPool.execute {
            val aCache = ACache.get(context)
            val cachedResponse = aCache.getAsString("fast_app_config")
            val shareTraffic = MMKV.mmkvWithID("vpn_settings")
            // The cached and network paths read the same data fields and write the same six keys,
            // so either source leaves vpn_settings in the same shape.
            if (cachedResponse != null) {
                try {
                    LogUtils.d("APP_INFO_CACHE", cachedResponse)
                    val responseJson = JSON.parseObject(cachedResponse)
                    val status = responseJson.getInteger("status")
                    if (status != null) {
                        if (status == 200) {
                            val jsonObject = JSON.parseObject(responseJson.getString("data"))
                            val disableCountries = jsonObject.getString("disableCountries")
                            val deviceWhiteList = jsonObject.getString("deviceWhiteList")
                            // fastjson's getIntValue yields 0 for a missing field, so data without
                            // bannerRefreshTime stores auto_refresh_ads_time as 0. The two string
                            // fields come back null when absent.
                            val userDailyMaxAdsClickNum = jsonObject.getIntValue("userDailyMaxAdsClickNum")
                            val userDailyMaxAdsShowNum = jsonObject.getIntValue("userDailyMaxAdsShowNum")
                            val autoDisconnectMinute = jsonObject.getIntValue("autoDisconnectMinute")
                            val bannerRefreshTime = jsonObject.getIntValue("bannerRefreshTime")
                            jsonObject.getIntValue("localProxy")
                            shareTraffic.encode("ad_click_limit", userDailyMaxAdsClickNum)
                            shareTraffic.encode("ad_impress_limit", userDailyMaxAdsShowNum)
                            shareTraffic.encode("block_country", disableCountries)
                            shareTraffic.encode("block_white", deviceWhiteList)
                            shareTraffic.encode("auto_disconnect_time", autoDisconnectMinute)
                            shareTraffic.encode("auto_refresh_ads_time", bannerRefreshTime)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                val request: XStringRequest = object : XStringRequest(Request.Method.GET,
                    AppAPI.API + "app/v2/appProduct/cfg?appId=10003" +
                            "&deviceId=" + GetSomeUniqueKeys.getUniqueId(context),
                    Response.Listener { response ->
                        try {
                            LogUtils.d("CONFIG_JSON", response)
                            val responseJson = JSON.parseObject(response)
                            val status = responseJson.getInteger("status")
                            if (status != null) {
                                if (status == 200) {
                                    // The whole response is passed to putConfigJson before any
                                    // data field is read, so it is kept even if a later step
                                    // throws.
                                    AppConfiguration.putConfigJson(response)
                                    val jsonObject = JSON.parseObject(responseJson.getString("data"))
                                    val disableCountries = jsonObject.getString("disableCountries")
                                    val deviceWhiteList = jsonObject.getString("deviceWhiteList")
                                    val userDailyMaxAdsClickNum = jsonObject.getIntValue("userDailyMaxAdsClickNum")
                                    val userDailyMaxAdsShowNum = jsonObject.getIntValue("userDailyMaxAdsShowNum")
                                    val autoDisconnectMinute = jsonObject.getIntValue("autoDisconnectMinute")
                                    val bannerRefreshTime = jsonObject.getIntValue("bannerRefreshTime")
                                    jsonObject.getIntValue("localProxy")
                                    shareTraffic.encode("ad_click_limit", userDailyMaxAdsClickNum)
                                    shareTraffic.encode("ad_impress_limit", userDailyMaxAdsShowNum)
                                    shareTraffic.encode("block_country", disableCountries)
                                    shareTraffic.encode("block_white", deviceWhiteList)
                                    shareTraffic.encode("auto_disconnect_time", autoDisconnectMinute)
                                    shareTraffic.encode("auto_refresh_ads_time", bannerRefreshTime)
                                    // Cached last, after every field is written, so a response
                                    // that fails part way is fetched again on the next call rather
                                    // than served from ACache.
                                    aCache.put("fast_app_config", response, 3600)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener { error ->
                        LogUtils.d("CONFIG_JSON", "error--" + error.message)
                    }) {

                    override fun getHeaders(): Map<String, String> {
                        return GetSomeUniqueKeys.getHead()
                    }
                }
                SingleVolleyRequestQueue.getInstance(context).addToRequestQueue(request)
            }
        }
    }

    init {
        this.context = context
    }

    companion object {
        /**
         * Volatile so that a thread reading instance outside the lock sees a fully constructed
         * repository.
         */
        @Volatile
        private var instance: ConfigRepository? = null
        /**
         * Double-checked locking. The unlocked read skips synchronizing once an instance exists,
         * and the second read inside the lock stops two racing first callers from each building
         * one. Only the first caller's context is stored, and later context arguments are ignored.
         */
        fun getInstance(context: Context): ConfigRepository {
            var repository = instance
            if (repository == null) {
                synchronized(this) {
                    repository = instance
                    if (repository == null) {
                        repository = ConfigRepository(context)
                        instance = repository
                    }
                }
            }
            return repository!!
        }
    }
}
