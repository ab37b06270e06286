/*
 * Runs the splash stage: it fetches the VPN node list, picks one node and saves it to MMKV, and
 * loads or shows splash interstitial ads. initAppConfig starts configRepository.getConfig(), then
 * sends one GET through the shared Volley queue. Its response sets serverInfoList and
 * AdsCacheData.peersInfoList, chooses a group (and maybe a child) through index and indexChild,
 * writes that node under the "connection_data" id, and reports SUCCESS or ERROR to the listener.
 * The ad methods share AdsMemoryCache and the AdLoadManager4NewType singleton: loadAd swaps a slot
 * for its connected or disconnected twin based on App.connection_status, and showAd either shows a
 * ready interstitial or asks for a load. The two putString2Local methods pick a node name for the
 * app's locale.
 */
package com.fenledex.vpn.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.fenledex.vpn.App
import com.fenledex.vpn.R
import com.fenledex.vpn.ads.AdLoadManager4NewType
import com.fenledex.vpn.ads.InterstitialAdLoadManager
import com.fenledex.vpn.api.onInitAppConfigFinish
import com.fenledex.vpn.dao.AdsInfo
import com.fenledex.vpn.dao.ServerInfo
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.data.AdsCacheData.AdCachePosition
import com.fenledex.vpn.data.AdsCacheData.AdType.INTERSTITIALAD
import com.fenledex.vpn.data.AdsCacheData.AdType.NATIVEAD
import com.fenledex.vpn.data.AdsCacheData.Position
import com.fenledex.vpn.data.AdsList
import com.fenledex.vpn.data.AdsMemoryCache
import com.fenledex.vpn.repository.AdsRepository
import com.fenledex.vpn.repository.AdsRepository4NewType
import com.fenledex.vpn.repository.ConfigRepository
import com.fenledex.vpn.repository.ConnectRepository
import com.fenledex.vpn.ui.activity.AdmobAdActivity
import com.fenledex.vpn.ui.activity.MainActivity
import com.fenledex.vpn.ui.fragment.SplashFragment
import com.fenledex.vpn.utils.ACache
import com.fenledex.vpn.utils.AppAPI
import com.fenledex.vpn.utils.GetSomeUniqueKeys
import com.fenledex.vpn.utils.GlobalContent
import com.fenledex.vpn.utils.LanguageUtils
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.utils.SingleVolleyRequestQueue
import com.fenledex.vpn.utils.Utils
import com.fenledex.vpn.utils.XStringRequest
import com.tencent.mmkv.MMKV
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Locale
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * Holds the Activity it is built with for its whole life. That Activity supplies the device id,
 * the request queue, the locale lookup, ad loading and the native ad Activity start. index and
 * indexChild survive between initAppConfig calls.
 */
class SplashModel(
    private val context: Activity,
    private val connectRepository: ConnectRepository,
    private val adsRepository: AdsRepository4NewType,
    private val configRepository: ConfigRepository,
) : ViewModel() {

    /**
     * Position of the chosen group in serverInfoList, kept between responses. If a later list is
     * shorter than this value, the group lookup throws and the listener gets ERROR.
     */
    private var index = 0
    /**
     * Position of the chosen child inside the chosen group, also kept between responses. If no
     * child matches, the old value is reused even for a different group.
     */
    private var indexChild = 0
    private var requestAdIndexInSplash = 0
    /**
     * Replaced on each status-200 response and null until the first one. Outside readers always
     * see the newest list.
     */
    var serverInfoList: List<ServerInfo>? = null
    private val adSplashAdslist = ArrayList<AdsInfo>()
    private val adsList = AdsList.getInstance()
    /**
     * Singleton that loadAd hands every load request to.
     */
    private val adLoadManager = AdLoadManager4NewType.getInstance()

    /**
     * Posts the toast to the Activity's UI thread, so any thread can call this. The toast sits 300
     * above the bottom for the given duration.
     */
    fun showToast(activity: Activity, duration: Long, message: Int) {
        activity.runOnUiThread {
            AnyLayer.toast(activity)
                .duration(duration)
                .marginBottom(300)
                .message(message)
                .show()
        }
    }

    /**
     * Async: this returns at once, and the listener is called later from the Volley response or
     * error callback. A network failure or timeout reports ERROR. A parsed response reports ERROR
     * if any step throws and SUCCESS otherwise.
     */
    fun initAppConfig(listener: onInitAppConfigFinish){
        initConfig()
        // The query carries a fixed appId and the device id from
        // GetSomeUniqueKeys.getUniqueId(context). Headers come from the getHeaders override below.
        val xStringRequest: XStringRequest =
            object : XStringRequest(
                Request.Method.GET, AppAPI.API + "app/v2/vpsNode/list?appId=10003&" + "deviceId=" +GetSomeUniqueKeys.getUniqueId(context), Response.Listener { it ->
                    run {
                        //开始获取到peers info ,加入缓存key用于回显
                        LogUtils.d("PEERSINFO_JSON", it)
                        // Starts as the raw body so that, if the UTF-8 round trip below throws
                        // UnsupportedEncodingException, parsing still goes ahead on the unchanged
                        // text.
                        var responseText = it
                        try {
                             // Encodes the body to UTF-8 bytes and decodes them back with UTF-8.
                             responseText = String(
                                it.toByteArray(Charsets.UTF_8),
                                Charset.forName("UTF-8")
                            )
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                        // Any exception thrown from here on ends in ERROR and skips SUCCESS.
                        // Examples are bad JSON, a null data array, an out-of-range index or a
                        // null childrenNode.
                        try {
                            LogUtils.d("PEERSINFO_JSON", responseText)
                            val json = JSON.parseObject(responseText)
                            val status = json.getInteger("status")
                            // Only status 200 changes state. Any other status, or a missing one,
                            // leaves every field and stored key unchanged but still reaches
                            // SUCCESS, because only exceptions and network errors report ERROR.
                            if (status != null && status == 200) {
                                val aCache = ACache.get(App.applicationContext)
                                //缓存peersInfo回显
                                aCache.put("save_last_time_peers_info_json", it, 5*60)
                                // The !! turns a missing or null "data" array into a
                                // NullPointerException, which the catch reports as ERROR.
                                serverInfoList = JSON.parseArray(json.getString("data"), ServerInfo::class.java)!!
                                // A new ArrayList over the same ServerInfo objects, so writes
                                // through either list reach the same nodes.
                                AdsCacheData.peersInfoList = ArrayList(serverInfoList!!)
                                val mmkv = MMKV.mmkvWithID("connection_data")
                                // Reads the id saved by an earlier selection; on first run there
                                // is none and the default "NULL" comes back.
                                val savedId = mmkv.getString("id", "NULL")
                                if (serverInfoList != null) {
                                    for (i in serverInfoList!!.indices) {
                                        // A group matches the saved id by its own id or a
                                        // child's. When several match, the last one
                                        // wins. When none match, index keeps its value from the
                                        // last call, which is 0 on the first call. The default
                                        // "NULL" from getString normally matches nothing.
                                        if (serverInfoList!![i].id == savedId || serverInfoList!![i].childrenNode?.any { it.id == savedId } == true) {
                                            index = i
                                        }
                                    }
                                }
                                // Example: savedId matches a child of group 2, so index is 2; that
                                // group has children, so the else branch runs. An empty list
                                // throws IndexOutOfBounds here, giving ERROR. A null childrenNode
                                // makes this test false, and then the !! in the else test throws,
                                // also giving ERROR.
                                if (serverInfoList!![index]?.childrenNode?.size == 0) {
                                    //无子数据
                                    mmkv.encode("id",AdsCacheData.peersInfoList[index]!!.id)
                                    mmkv.encode("server_id",AdsCacheData.peersInfoList[index]!!.serverId)
                                    mmkv.encode("link_op",serverInfoList!![index]!!.link)
                                    mmkv.encode("link_wg",serverInfoList!![index]!!.wgLink)
                                    mmkv.encode("file_id",serverInfoList!![index]!!.nodeIp)
                                    // Both city and country get the localized group name from
                                    // putString2LocalFather.
                                    mmkv.encode("city",putString2LocalFather(serverInfoList!!,index))
                                    mmkv.encode("country",putString2LocalFather(serverInfoList!!,index))
                                    mmkv.encode("image",serverInfoList!![index]!!.enSimpleName)
                                    mmkv.encode("service_id",serverInfoList!![index]!!.serverId)
                                    mmkv.encode("ip",serverInfoList!![index]!!.nodeIp)
                                    // Stored as the string "true", not a boolean.
                                    mmkv.encode("active","true")
                                } else if (serverInfoList!![index]?.childrenNode!!.size != 0) {
                                    // Reached only when the group has a non-null, non-empty
                                    // childrenNode list.
                                    val childrenNodeList = serverInfoList!![index]!!.childrenNode

                                    // Same "connection_data" id as above, opened in
                                    // MULTI_PROCESS_MODE, and the same key set is written.
                                    val multiProcessMmkv = MMKV.mmkvWithID("connection_data", MMKV.MULTI_PROCESS_MODE)
                                    // The last child whose id equals savedId wins. Example: three
                                    // children, and savedId equals the second one's id, so
                                    // indexChild is 1. With no match, indexChild keeps its earlier
                                    // value (0 on the first call); if that value is at or past
                                    // this group's child count, the reads below throw and the
                                    // listener gets ERROR.
                                    for (i in childrenNodeList!!.indices) {
                                        if (childrenNodeList!![i].id == savedId) {
                                            indexChild = i
                                        }
                                    }
                                    multiProcessMmkv.encode("id",childrenNodeList!![indexChild].id)
                                    multiProcessMmkv.encode("server_id",childrenNodeList!![indexChild].serverId)
                                    multiProcessMmkv.encode("link_op",childrenNodeList!![indexChild].link)
                                    multiProcessMmkv.encode("link_wg",childrenNodeList!![indexChild].wgLink)
                                    multiProcessMmkv.encode("file_id",childrenNodeList!![indexChild].nodeIp)
                                    // city is the child's localized name, while country is the
                                    // parent's enNodeName as stored, with no locale choice. image
                                    // also comes from the parent.
                                    multiProcessMmkv.encode("city",putString2LocalSon(childrenNodeList,indexChild))
                                    multiProcessMmkv.encode("country",serverInfoList!![index]!!.enNodeName)
                                    multiProcessMmkv.encode("image",serverInfoList!![index]!!.enSimpleName)
                                    multiProcessMmkv.encode("service_id",childrenNodeList!![indexChild].serverId)
                                    multiProcessMmkv.encode("ip",childrenNodeList!![indexChild].nodeIp)
                                    multiProcessMmkv.encode("active","true")
                                }
                            }
                        } catch (e: Exception) {
                            // return@Listener leaves the lambda so that SUCCESS below is not also
                            // sent.
                            listener.onFinish(onInitAppConfigFinish.STATUS.ERROR)
                            return@Listener
                        }
                        // Reached after a stored selection or after a non-200 status.
                        listener.onFinish(onInitAppConfigFinish.STATUS.SUCCESS)
                    }
                },
                Response.ErrorListener { volleyError: VolleyError? -> listener.onFinish(onInitAppConfigFinish.STATUS.ERROR) })
            {
                // Called by Volley when it sends the request, so the headers come from getHead()
                // at send time.
                override fun getHeaders(): Map<String, String> {
                    return GetSomeUniqueKeys.getHead()
                }
            }

        // Timeout of 10000 ms with 0 retries: one slow or failed attempt goes straight to the
        // ErrorListener, which reports ERROR.
        xStringRequest.setRetryPolicy(DefaultRetryPolicy(
            10000,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ))
        // The queue singleton is built from the held Activity. Adding the request only enqueues
        // it.
        SingleVolleyRequestQueue.getInstance(context)
            .addToRequestQueue(xStringRequest);
    }

    fun uploadInfo() {
        // Delegates to ConfigRepository; nothing here depends on its result.
        configRepository.updateIds()
    }

    /**
     * Called first in initAppConfig, before the node request is built. Whether it finishes before
     * the node response depends on ConfigRepository.
     */
    private fun initConfig() {
        configRepository.getConfig()
    }

    /**
     * Does nothing when AdsCacheData.subUser is true, or for slots other than the four below. Each
     * "4DC" slot loads as asked only while App.connection_status is not CONNECTED, and each "4C"
     * slot only while it is CONNECTED. Otherwise the twin slot of the same ad type is loaded.
     */
    fun loadAd(context: Context, adCachePosition: AdCachePosition) {
        if (!AdsCacheData.subUser) {
            when(adCachePosition) {
                AdCachePosition.INTERSTITIAL4DC -> {
                    // Example: INTERSTITIAL4DC requested while CONNECTED, so INTERSTITIAL4C is
                    // loaded instead.
                    if (App.connection_status != GlobalContent.ConnectStatus.CONNECTED){
                        adLoadManager.loadAdByType(adCachePosition, INTERSTITIALAD, context)
                    }else{
                        adLoadManager.loadAdByType(AdCachePosition.INTERSTITIAL4C, INTERSTITIALAD, context)
                    }
                }
                AdCachePosition.INTERSTITIAL4C ->  {
                    if (App.connection_status == GlobalContent.ConnectStatus.CONNECTED){
                        adLoadManager.loadAdByType(adCachePosition, INTERSTITIALAD, context)
                    }else{
                        adLoadManager.loadAdByType(AdCachePosition.INTERSTITIAL4DC, INTERSTITIALAD, context)
                    }
                }
                AdCachePosition.NATIVE4DC -> {
                    if (App.connection_status != GlobalContent.ConnectStatus.CONNECTED){
                        adLoadManager.loadAdByType(adCachePosition, NATIVEAD, context)
                    }else{
                        adLoadManager.loadAdByType(AdCachePosition.NATIVE4C, NATIVEAD, context)
                    }
                }
                AdCachePosition.NATIVE4C -> {
                    if (App.connection_status == GlobalContent.ConnectStatus.CONNECTED){
                        adLoadManager.loadAdByType(adCachePosition, NATIVEAD, context)
                    }else{
                        adLoadManager.loadAdByType(AdCachePosition.NATIVE4DC, NATIVEAD, context)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Locks this instance. The showInterstitialAd calls inside take the same lock again, which is
     * allowed because the lock is reentrant.
     */
    @Synchronized
    fun showAd(fragment: SplashFragment, borrow: Boolean) {
        val config = MMKV.mmkvWithID("vpn_settings")
        //加个广告开关吧
        if (config.decodeBool("ad_can_show", true)){
            // Stay false unless the cached slot holds an interstitial whose isFinish is set.
            var isFinish4DC = false
            var isFinish4C = false
            if (AdsMemoryCache.wasExist(AdCachePosition.INTERSTITIAL4DC)) {
                val value = AdsMemoryCache.get(AdCachePosition.INTERSTITIAL4DC)
                if (value != null && value.mMyInterstitialAd != null) {
                    isFinish4DC = value.mMyInterstitialAd.isFinish
                }
            }
            if (AdsMemoryCache.wasExist(AdCachePosition.INTERSTITIAL4C)) {
                val value = AdsMemoryCache.get(AdCachePosition.INTERSTITIAL4C)
                if (value != null && value.mMyInterstitialAd != null) {
                    isFinish4C = value.mMyInterstitialAd.isFinish
                }
            }
            //是否有准备好的插页广告
            if (isFinish4DC && Utils.checkAdShowConfig(Position.SPLASHAD)) {
                // Runs only when the 4DC interstitial is finished and Utils.checkAdShowConfig
                // allows SPLASHAD. If the show fails because adMobInterstitialAd is absent or not
                // loaded, flow falls through to the 4C slot without reloading 4DC.
                if (showInterstitialAd(AdCachePosition.INTERSTITIAL4DC, Position.SPLASHAD, AdsMemoryCache.get(AdCachePosition.INTERSTITIAL4DC))) {
                    // The fragment leaves the splash only after an ad has been shown. If neither
                    // slot shows, this method returns without telling it.
                    fragment.endAnimationAndToMain()
                    return
                }
            } else {
                // Runs when 4DC is not finished or the config disallows showing it. Because loadAd
                // swaps by connection state, while CONNECTED this loads INTERSTITIAL4C instead, so
                // then both else branches ask for the 4C slot.
                loadAd(context, AdCachePosition.INTERSTITIAL4DC)
            }

            // Same steps for the 4C slot; it is checked even when 4DC was ready but failed to
            // show.
            if (isFinish4C && Utils.checkAdShowConfig(Position.SPLASHAD)) {
                if (showInterstitialAd(AdCachePosition.INTERSTITIAL4C, Position.SPLASHAD, AdsMemoryCache.get(AdCachePosition.INTERSTITIAL4C))) {
                    fragment.endAnimationAndToMain()
                    return
                }
            } else {
                loadAd(context, AdCachePosition.INTERSTITIAL4C)
            }
        }
    }

    /**
     * Older forms, called by SplashActivity: load the splash interstitial; show a ready one.
     */
    fun loadAd() = loadAd(context, AdCachePosition.INTERSTITIAL4DC)

    /**
     * Tries the 4DC slot, then the 4C slot, and returns nothing. Position.valueOf throws
     * IllegalArgumentException if AdsCacheData.Position has no constant named like the
     * AdsRepository position.
     */
    fun showAd(position: AdsRepository.Position, type: AdsRepository.AdType) {
        if (!showInterstitialAd(AdCachePosition.INTERSTITIAL4DC, Position.valueOf(position.name), AdsMemoryCache.get(AdCachePosition.INTERSTITIAL4DC)))
            showInterstitialAd(AdCachePosition.INTERSTITIAL4C, Position.valueOf(position.name), AdsMemoryCache.get(AdCachePosition.INTERSTITIAL4C))
    }

    /**
     * Returns true only after show() was called. It returns false for a subscribed user, a null
     * value or interstitial, a null adMobInterstitialAd, or one whose isLoaded is false.
     */
    @Synchronized
    private fun showInterstitialAd(adCachePosition: AdCachePosition, position: Position, value: AdsMemoryCache.Value?): Boolean {
        if (!AdsCacheData.subUser) {
            LogUtils.d("ADS_S_", "准备展示")
            if (value?.mMyInterstitialAd != null) {
                LogUtils.d("ADS_S_", "进入插页流程")
                val adMobInterstitialAd = value.mMyInterstitialAd.adMobInterstitialAd
                if (null != adMobInterstitialAd && adMobInterstitialAd.isLoaded) {
                    //设置InterstitialAdLoadManager 单例对其要载入的contion也进行设置
                    InterstitialAdLoadManager.getInstance().setAdPosition(position, adCachePosition)
                    adMobInterstitialAd.show()
                    return true
                }
            } else {
                LogUtils.d("ADS_S_", "没有广告")
            }
        }
        return false
    }

    /**
     * Returns true only when the native ad exists and isFinish is set. In that case it starts
     * AdmobAdActivity from the held Activity instead of displaying the ad here.
     */
    @Synchronized
    private fun showNativeAd(adCachePosition: AdCachePosition, value: AdsMemoryCache.Value?): Boolean {
        val adMobNativeAd = value?.mMyNativeAD?.adMobNativeAd
        if (null != adMobNativeAd) {
            LogUtils.d("ADS_S_", "进入原生流程")
            if (value?.mMyNativeAD?.adMobNativeAd != null && value.mMyNativeAD.isFinish) {
                LogUtils.d("ADS_S_", "--native--展示--$adCachePosition")
                // The extras pass the cache slot, a true flag under "extra_ad_to_main", and
                // SPLASHAD as the position.
                val intent = Intent(context, AdmobAdActivity::class.java)
                intent.putExtra("extra_ad_type", adCachePosition)
                intent.putExtra("extra_ad_to_main", true)
                intent.putExtra("extra_ad_position", Position.SPLASHAD)
                context.startActivity(intent)
                return true
            }
        } else {
            LogUtils.d("ADS_S_", "没有广告")
        }
        return false
    }

    /**
     * Returns a group's name in the app's set locale language, falling back to nodeNames.en and
     * then "". nodeNames itself may be null, which also yields "". Returns "" for an empty list or
     * a group whose childrenNode is null; a non-empty list with an index past its end throws.
     */
    private fun putString2LocalFather(peersInfoList: List<ServerInfo>, indexfather: Int) : String?{
        val currentLocale = LanguageUtils.getSetLocale(context)
        val lang = currentLocale.language

        if (peersInfoList.isNullOrEmpty() || peersInfoList[indexfather] == null || peersInfoList[indexfather]!!.childrenNode == null){
            return ""
        }
        when {
            // The first branch whose language equals lang wins. Each non-English branch reads its
            // own field as named (cn, fr, es, pt, sa, ir, id, `in`) and falls back to en.
            Locale.ENGLISH.language == lang -> {
                if(peersInfoList.get(indexfather)!!.nodeNames?.en==null){
                    return ""
                }else{
                    return peersInfoList.get(indexfather)!!.nodeNames!!.en
                }
            }
            // Example: lang "zh" with cn null and en "Tokyo" gives "Tokyo"; with both null it
            // gives "".
            Locale.CHINESE.language == lang -> {
                if(peersInfoList.get(indexfather)!!.nodeNames?.cn!=null){
                    return peersInfoList.get(indexfather)!!.nodeNames!!.cn
                }else if (peersInfoList.get(indexfather)!!.nodeNames?.en==null){
                    return ""
                }else{
                    return peersInfoList.get(indexfather)!!.nodeNames!!.en
                }
            }
            Locale.FRENCH.language == lang -> {
                if((peersInfoList.get(indexfather)!!.nodeNames?.fr==null)){
                    if(peersInfoList.get(indexfather)!!.nodeNames?.en==null){
                        return ""
                    }else{
                        return peersInfoList.get(indexfather)!!.nodeNames!!.en
                    }
                }else{
                    return peersInfoList.get(indexfather)!!.nodeNames!!.fr
                }
            }
            LanguageUtils.SPANISH.language == lang -> {
                if((peersInfoList.get(indexfather)!!.nodeNames?.es==null)){
                    if(peersInfoList.get(indexfather)!!.nodeNames?.en==null){
                        return ""
                    }else{
                        return peersInfoList.get(indexfather)!!.nodeNames!!.en
                    }
                }else{
                    return peersInfoList.get(indexfather)!!.nodeNames!!.es
                }
            }
            LanguageUtils.PT.language == lang -> {
                if((peersInfoList.get(indexfather)!!.nodeNames?.pt==null)){
                    if(peersInfoList.get(indexfather)!!.nodeNames?.en==null){
                        return ""
                    }else{
                        return peersInfoList.get(indexfather)!!.nodeNames!!.en
                    }
                }else{
                    return peersInfoList.get(indexfather)!!.nodeNames!!.pt
                }
            }
            LanguageUtils.AR.language == lang -> {
                if(peersInfoList.get(indexfather)!!.nodeNames?.sa==null){
                    if(peersInfoList.get(indexfather)!!.nodeNames?.en==null){
                        return ""
                    }else{
                        return peersInfoList.get(indexfather)!!.nodeNames!!.en
                    }
                }else{
                    return peersInfoList.get(indexfather)!!.nodeNames!!.sa
                }
            }
            LanguageUtils.FA.language == lang -> {
                if((peersInfoList.get(indexfather)!!.nodeNames?.ir==null)){
                    if(peersInfoList.get(indexfather)!!.nodeNames?.en==null){
                        return ""
                    }else{
                        return peersInfoList.get(indexfather)!!.nodeNames!!.en
                    }
                }else{
                    return peersInfoList.get(indexfather)!!.nodeNames!!.ir
                }
            }
            LanguageUtils.IN.language == lang -> {
                if((peersInfoList.get(indexfather)!!.nodeNames?.id==null)){
                    if(peersInfoList.get(indexfather)!!.nodeNames?.en==null){
                        return ""
                    }else{
                        return peersInfoList.get(indexfather)!!.nodeNames!!.en
                    }
                }else{
                    return peersInfoList.get(indexfather)!!.nodeNames!!.id
                }
            }
            LanguageUtils.HI.language == lang -> {
                if((peersInfoList.get(indexfather)!!.nodeNames?.`in`==null)){
                    if(peersInfoList.get(indexfather)!!.nodeNames?.en==null){
                        return ""
                    }else{
                        return peersInfoList.get(indexfather)!!.nodeNames!!.en
                    }
                }else{
                    return peersInfoList.get(indexfather)!!.nodeNames!!.`in`
                }
            }
            else -> {
                // Languages with no branch above get en, or "" when en is missing.
                if(peersInfoList.get(indexfather)!!.nodeNames?.en==null){
                    return ""
                }else{
                    return peersInfoList.get(indexfather)!!.nodeNames!!.en
                }
            }
        }
    }

    /**
     * The same locale choice as putString2LocalFather, applied to a child node. It has no
     * childrenNode guard, so it returns "" only for an empty list or a null element.
     */
    private fun putString2LocalSon(peersInfoList: List<ServerInfo.ChildrenNodeBean>, indexson: Int) : String?{
        val currentLocale = LanguageUtils.getSetLocale(context)
        val lang = currentLocale.language

        // On an empty list this returns "" before indexing; a bad index on a non-empty list still
        // throws.
        if (peersInfoList.isNullOrEmpty() || peersInfoList[indexson] == null){
            return ""
        }
        when {
            Locale.ENGLISH.language == lang -> {
                if(peersInfoList.get(indexson)!!.nodeNames?.en==null){
                    return ""
                }else{
                    return peersInfoList.get(indexson)!!.nodeNames!!.en
                }
            }
            Locale.CHINESE.language == lang -> {
                if(peersInfoList.get(indexson)!!.nodeNames?.cn!=null){
                    return peersInfoList.get(indexson)!!.nodeNames!!.cn
                }else if (peersInfoList.get(indexson)!!.nodeNames?.en==null){
                    return ""
                }else{
                    return peersInfoList.get(indexson)!!.nodeNames!!.en
                }
            }
            Locale.FRENCH.language == lang -> {
                if((peersInfoList.get(indexson)!!.nodeNames?.fr==null)){
                    if(peersInfoList.get(indexson)!!.nodeNames?.en==null){
                        return ""
                    }else{
                        return peersInfoList.get(indexson)!!.nodeNames!!.en
                    }
                }else{
                    return peersInfoList.get(indexson)!!.nodeNames!!.fr
                }
            }
            LanguageUtils.SPANISH.language == lang -> {
                if((peersInfoList.get(indexson)!!.nodeNames?.es==null)){
                    if(peersInfoList.get(indexson)!!.nodeNames?.en==null){
                        return ""
                    }else{
                        return peersInfoList.get(indexson)!!.nodeNames!!.en
                    }
                }else{
                    return peersInfoList.get(indexson)!!.nodeNames!!.es
                }
            }
            LanguageUtils.PT.language == lang -> {
                if((peersInfoList.get(indexson)!!.nodeNames?.pt==null)){
                    if(peersInfoList.get(indexson)!!.nodeNames?.en==null){
                        return ""
                    }else{
                        return peersInfoList.get(indexson)!!.nodeNames!!.en
                    }
                }else{
                    return peersInfoList.get(indexson)!!.nodeNames!!.pt
                }
            }
            LanguageUtils.AR.language == lang -> {
                if(peersInfoList.get(indexson)!!.nodeNames?.sa==null){
                    if(peersInfoList.get(indexson)!!.nodeNames?.en==null){
                        return ""
                    }else{
                        return peersInfoList.get(indexson)!!.nodeNames!!.en
                    }
                }else{
                    return peersInfoList.get(indexson)!!.nodeNames!!.sa
                }
            }
            LanguageUtils.FA.language == lang -> {
                if((peersInfoList.get(indexson)!!.nodeNames?.ir==null)){
                    if(peersInfoList.get(indexson)!!.nodeNames?.en==null){
                        return ""
                    }else{
                        return peersInfoList.get(indexson)!!.nodeNames!!.en
                    }
                }else{
                    return peersInfoList.get(indexson)!!.nodeNames!!.ir
                }
            }
            LanguageUtils.IN.language == lang -> {
                if((peersInfoList.get(indexson)!!.nodeNames?.id==null)){
                    if(peersInfoList.get(indexson)!!.nodeNames?.en==null){
                        return ""
                    }else{
                        return peersInfoList.get(indexson)!!.nodeNames!!.en
                    }
                }else{
                    return peersInfoList.get(indexson)!!.nodeNames!!.id
                }
            }
            LanguageUtils.HI.language == lang -> {
                if((peersInfoList.get(indexson)!!.nodeNames?.`in`==null)){
                    if(peersInfoList.get(indexson)!!.nodeNames?.en==null){
                        return ""
                    }else{
                        return peersInfoList.get(indexson)!!.nodeNames!!.en
                    }
                }else{
                    return peersInfoList.get(indexson)!!.nodeNames!!.`in`
                }
            }
            else -> {
                if(peersInfoList.get(indexson)!!.nodeNames?.en==null){
                    return ""
                }else{
                    return peersInfoList.get(indexson)!!.nodeNames!!.en
                }
            }
        }
    }

    /**
     * The dialog is built on the held Activity, while exiting goes through the passed
     * MainActivity. Touching outside does not close it; only the back key or the tv_ok button
     * does, and both exit.
     */
    fun showErrorDialog(activity: MainActivity) {
        val dialog = AnyLayer.dialog(context)
            .contentView(R.layout.layout_dialog_network_error)
            .cancelableOnClickKeyBack(true)
            .cancelableOnTouchOutside(false)
            .backgroundColorRes(R.color.dialog_background)
            .onBackClick(Layer.OnBackClickListener {
                // Back key: exit runs before the dialog is dismissed.
                activity.exit()
                it.dismiss()
            })
        dialog.onClick(Layer.OnClickListener { layer, v ->
            dialog.dismiss();
            // OK button: the dialog is dismissed first, then exit runs.
            activity.exit()
        }, R.id.tv_ok)
        dialog.show()
    }

    companion object {
        /**
         * One string shared by every SplashModel in the process, starting at "00:00:00"; nothing
         * in this class writes it.
         */
        var connectTimes = "00:00:00"
    }
}
