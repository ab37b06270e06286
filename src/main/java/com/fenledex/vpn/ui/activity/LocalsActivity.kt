/*
 * Shows the device's location details (IP, flag, city, country, region, coordinates), a
 * touch-blocked WebView map centred on those coordinates, and a native ad slot. onCreate runs
 * initProvide, initView, initData and then showNativeAd, and initView has to come before initData
 * because initData dereferences the views with !!. Location data comes from
 * ConfigRepository.getLocalInfo through a callback that overwrites the cached server name and flag
 * that initData shows first. The ad path reads ready AdMob native ads from AdsMemoryCache,
 * checking the connected position (NATIVE4C) before the disconnected one (NATIVE4DC); when an
 * entry cannot be shown it asks AdLoadManager4NewType for a new one, and onAdShow requests another
 * one second after each ad is shown. The skeleton shimmer stays over the ad area until an ad is
 * rendered or the area is hidden.
 */
package com.fenledex.vpn.ui.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.facebook.ads.NativeAdLayout
import com.fenledex.vpn.App
import com.fenledex.vpn.R
import com.fenledex.vpn.ads.AdLoadManager4NewType
import com.fenledex.vpn.ads.NativeAdLoadManager
import com.fenledex.vpn.api.LocalInfoListenerInterface
import com.fenledex.vpn.dao.LocalInfo
import com.fenledex.vpn.dao.MessageEvent
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.data.AdsList
import com.fenledex.vpn.data.AdsMemoryCache
import com.fenledex.vpn.data.RepositoryProvider
import com.fenledex.vpn.repository.AdsRepository4NewType
import com.fenledex.vpn.repository.ConfigRepository
import com.fenledex.vpn.ui.adview.NativeTemplateStyle
import com.fenledex.vpn.ui.adview.TemplateView
import com.fenledex.vpn.ui.view.GlideRoundTransform
import com.fenledex.vpn.utils.GlideApp
import com.fenledex.vpn.utils.GlobalContent
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.utils.Utils
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.tencent.mmkv.MMKV

import java.io.IOException
import java.util.Locale

import org.greenrobot.eventbus.EventBus

class LocalsActivity : BaseAdActivity() {

    private var adsRepository: AdsRepository4NewType?=null
    private var configRepository: ConfigRepository?=null
    private var llback: LinearLayout? = null
    private var ivRefresh: ImageView? = null
    private var tvIp: TextView? = null
    private var ivFlag: ImageView? = null
    private var tvCity: TextView? = null
    private var tvCountry: TextView? = null
    private var tvRegion: TextView? = null
    private var tvLatitude: TextView? = null
    private var tvLongitude: TextView? = null
    private var mWebView: WebView? = null

    private var adView: LinearLayout? = null
    private var pbLoading: ProgressBar? = null
    private var adViewGroup:LinearLayout?=null
    private var adMobNativeAdView: TemplateView?=null
    private var nativeAdLayout: NativeAdLayout?= null
    private var skeletonScreen: ViewSkeletonScreen? = null

    /**
     * Template whose single %s receives "latitude,longitude" at zoom 12; for example, latitude
     * "35.6" and longitude "139.7" give center=35.6,139.7.
     */
    private val mapUrl ="https://www.google.com/maps/@?api=1&map_action=map&center=%s&zoom=12"
    private val adLoadManager = AdLoadManager4NewType.getInstance()
    private val adsList = AdsList.getInstance()

    /**
     * Set true only when showNativeAd renders a cached ad, and cleared again in onDestroy.
     */
    private var hasAds = false
    /**
     * The cache entry most recently read in showNativeAd, from NATIVE4C or NATIVE4DC.
     */
    private var value: AdsMemoryCache.Value? = null
    /**
     * Starts at NATIVE4C and is overwritten with the position whose ad was actually rendered.
     */
    private var adCachePosition: AdsCacheData.AdCachePosition = AdsCacheData.AdCachePosition.NATIVE4C

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local)
        initProvide()
        initView()
        initData()
        showNativeAd()
    }

    /**
     * One second after any ad is shown, the next native ad is requested, using the back button's
     * postDelayed as the timer; if that view is missing, nothing is scheduled.
     */
    override fun onAdShow(adCachePosition: AdsCacheData.AdCachePosition, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {
        super.onAdShow(adCachePosition, type, adSource)
        findViewById<LinearLayout>(R.id.ll_back)?.postDelayed({
            loadAd()
        }, 1000)
    }

    private fun initProvide(){
        adsRepository = RepositoryProvider.providerAdsRepository(this)
        configRepository = RepositoryProvider.providerConfigRepository(this)
    }

    /**
     * Checked on every resume, so a LOCALAD config that forbids ads hides the ad area and skeleton
     * even after the area was made visible earlier.
     */
    override fun onResume() {
        super.onResume()
        if (!Utils.checkAdShowConfig(AdsCacheData.Position.LOCALAD)){
            skeletonScreen?.hide()
            adView?.visibility = View.GONE
            adViewGroup?.visibility = View.GONE
        }
    }

    /**
     * While connected, the stored server name becomes the country name sent to getLocalInfo and is
     * shown at once; otherwise an empty string is sent. "NULL" is the default returned when a key
     * is absent.
     */
    private fun initData() {
        val infoRegion = MMKV.mmkvWithID("connection_data").decodeString("server_name", "NULL")
        val flag = MMKV.mmkvWithID("connection_data").decodeString("image", "NULL").lowercase(Locale.getDefault())
        val countryName = if (App.connection_status==GlobalContent.ConnectStatus.CONNECTED){

            // Example: connected but no stored "image" key gives flag "null", so the IP and flag
            // views are hidden, yet infoRegion is still passed on unchanged.
            if ("NULL".equals(infoRegion, true) || "NULL".equals(flag, true)) {
                ivFlag!!.visibility = View.GONE
                tvIp!!.visibility = View.GONE
                infoRegion
            }else{
                // The IP view holds the server name only until onSuccess replaces it with the real
                // IP.
                tvIp!!.text = infoRegion
                tvIp!!.visibility = View.VISIBLE
                loadIcon(ivFlag,flag)
                ivFlag!!.visibility = View.VISIBLE
                infoRegion
            }
        }else{
            ""
        }


        configRepository!!.getLocalInfo(countryName,object :LocalInfoListenerInterface{
            override fun onSuccess(localInfo: LocalInfo) {
                // Each nullable field decides visibility: a null IP or country code hides its view
                // instead of showing an empty one.
                if (localInfo.localInfoFromMain.ip!=null) {
                    tvIp!!.text = localInfo.localInfoFromMain.ip
                    tvIp!!.visibility = View.VISIBLE
                }else{
                    tvIp!!.visibility = View.GONE
                }

                if (localInfo.localInfoFromMain.country_code!=null) {
                    loadIcon(ivFlag,localInfo.localInfoFromMain.country_code.lowercase(Locale.getDefault()))
                    ivFlag!!.visibility = View.VISIBLE
                }else{
                    ivFlag!!.visibility = View.GONE
                }

                tvCity!!.text = localInfo.localInfoFromMain.city
                tvCountry!!.text = localInfo.localInfoFromMain.country
                tvRegion!!.text = localInfo.localInfoFromMain.region
                tvLatitude!!.text = localInfo.localInfoFromMain.latitude
                tvLongitude!!.text = localInfo.localInfoFromMain.longitude
                // mWebView stays null when its construction threw in initView, and then no map is
                // loaded.
                if (mWebView != null) {
                    mWebView!!.loadUrl(String.format(mapUrl, localInfo.localInfoFromMain.latitude+","+localInfo.localInfoFromMain.longitude))
                }
            }

            // On failure the views keep whatever initData set before the request.
            override fun onFailed() {
            }
        })
    }

    private fun initView() {
        adView = findViewById(R.id.adview)
        llback = findViewById(com.network.tools.fast.vpn.R.id.j2)
        ivRefresh = findViewById(R.id.iv_refresh)
        tvIp = findViewById(R.id.tv_ip)
        ivFlag = findViewById(R.id.iv_flag)
        tvCity = findViewById(com.network.tools.fast.vpn.R.id.ra)
        tvCountry = findViewById(R.id.tv_country)
        tvRegion = findViewById(R.id.tv_region)
        tvLatitude = findViewById(R.id.tv_latitude)
        tvLongitude = findViewById(R.id.tv_longitude)
        pbLoading = findViewById(R.id.pb_loading)
        nativeAdLayout = findViewById(R.id.native_ad_container)
        adMobNativeAdView = findViewById(com.network.tools.fast.vpn.R.id.b9)
        adViewGroup = findViewById<LinearLayout>(R.id.adview_group)

        val mapView = findViewById<LinearLayout>(R.id.ll_map)
        // The shimmer placeholder covers adView until showNativeAd renders an ad or one of the
        // hide branches calls hide().
        skeletonScreen = Skeleton.bind(adView).load(R.layout.layout_skeleton_screen)
                .duration(1000)
                .shimmer(true)
                .angle(30)
                .show()

        // If the WebView constructor throws, mWebView stays null and no map is added; a later
        // exception leaves it configured only up to that step.
        try {
            mWebView = WebView(this)
            // -1 is MATCH_PARENT, so the map fills the container in both directions.
            mWebView!!.layoutParams = ViewGroup.LayoutParams(-1, -1)
            mWebView!!.settings.javaScriptEnabled = true
            mWebView!!.webChromeClient = object : WebChromeClient() {
                // Either a progress of 100 or onPageFinished hides the spinner, whichever arrives
                // first.
                override fun onProgressChanged(view: WebView, progress: Int) {
                    if (progress == 100 && pbLoading != null) {
                        pbLoading!!.visibility = View.GONE
                    }
                }
            }
            mWebView!!.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    if (pbLoading != null) {
                        pbLoading!!.visibility = View.GONE
                    }
                }
            }
            mWebView!!.settings.setAppCacheEnabled(true)
        } catch (ignored: Exception) {
        }
        mWebView?.let { mapView.addView(it) }
        // The map is display-only: clicks and touches are swallowed
        mapView.setOnClickListener { }
        mapView.setOnTouchListener { _, _ -> true }
        mWebView?.setOnClickListener { }
        // Touches reach the child WebView before the container, so this listener returning true is
        // what stops the map from being scrolled.
        mWebView?.setOnTouchListener { _, _ -> true }

        ivRefresh?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Re-running initData requests fresh location info, and loadIcon's tag check skips
                // reloading a flag that has not changed.
                initData()
            }
        })
        llback?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        // A missing "ad_can_show" key counts as allowed; the ad area is hidden at once when ads
        // are disabled or no AdMob and no FB units are listed for this page.
        val adCanShow = MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true)
        if ((adsList.adLocalAdsListNaAdMob.isEmpty() && adsList.adLocalAdsListNaFB.isEmpty()) || !adCanShow) {
            skeletonScreen?.hide()
            adView?.visibility = View.GONE
            adViewGroup?.visibility = View.GONE
        }

    }

    /**
     * Chooses the cache position from the current connection state, so connected and disconnected
     * ads are requested separately; subscribed users and disabled ads get the hidden ad area
     * instead.
     */
    private fun loadAd(){
        val mmkvSettings = MMKV.mmkvWithID("vpn_settings")
        val adCanShow = (mmkvSettings.decodeBool("ad_can_show", true))
        if (adCanShow && !AdsCacheData.subUser) {
            if (App.connection_status == GlobalContent.ConnectStatus.CONNECTED) {
                adLoadManager.loadAdByType(AdsCacheData.AdCachePosition.NATIVE4C,AdsCacheData.AdType.NATIVEAD,this@LocalsActivity)
            } else {
                adLoadManager.loadAdByType(AdsCacheData.AdCachePosition.NATIVE4DC,AdsCacheData.AdType.NATIVEAD,this@LocalsActivity)
            }
        }else{
            skeletonScreen?.hide()
            adView?.visibility = View.GONE
            adViewGroup?.visibility = View.GONE
        }
    }

    /**
     * Returns before any other work when no AdMob local units exist. An entry is rendered only if
     * its AdMob ad is non-null, isFinish is true and isShowed is false.
     */
    private fun showNativeAd(){
        if (adsList.adLocalAdsListNaAdMob.isEmpty()) {
            return
        }

        val adCanShow = MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true)
        if (Utils.checkAdShowConfig(AdsCacheData.Position.LOCALAD) && adCanShow && !AdsCacheData.subUser) {
            adsRepository = AdsRepository4NewType.getInstance(this)
            val isExistC = AdsMemoryCache.wasExist(AdsCacheData.AdCachePosition.NATIVE4C)
            val isExistDC = AdsMemoryCache.wasExist(AdsCacheData.AdCachePosition.NATIVE4DC)
            // When neither position holds an entry the area is hidden, and this method requests no
            // new ad in that case.
            if (!(isExistC || isExistDC)) {
                skeletonScreen?.hide()
                adView?.visibility = View.GONE
                adViewGroup?.visibility = View.GONE
            }

            var adMobNativeAd: UnifiedNativeAd? = null
            if (isExistC){
                value = AdsMemoryCache.get(AdsCacheData.AdCachePosition.NATIVE4C)
                if (value?.mMyNativeAD?.adMobNativeAd!=null && value?.mMyNativeAD?.isFinish == true && value?.mMyNativeAD?.isShowed == false) {
                    adView?.visibility = View.VISIBLE
                    adViewGroup?.visibility = View.VISIBLE
                    nativeAdLayout?.visibility = View.GONE
                    adMobNativeAdView?.visibility = View.VISIBLE
                    LogUtils.d("ADS_CRA_", "进入Admob原生流程")
                    adCachePosition = AdsCacheData.AdCachePosition.NATIVE4C
                    // Records which page and cache position the rendered ad belongs to in the
                    // shared native ad manager.
                    NativeAdLoadManager.getInstance().setAdPosition(AdsCacheData.Position.LOCALAD, AdsCacheData.AdCachePosition.NATIVE4C)
                    adMobNativeAd = value?.mMyNativeAD?.adMobNativeAd
                    // The button style falls back to 2 when the cached entry carries none.
                    var adButtonStatus= 2
                    adButtonStatus = value?.mMyNativeAD?.adButtonStatus ?: adButtonStatus
                    val style = NativeTemplateStyle.Builder().build()
                    style.setAdButtonStyle(adButtonStatus)
                    style.setAdType(5)
                    adMobNativeAdView?.setStyles(style)
                    adMobNativeAdView?.setNativeAd(adMobNativeAd)
                    skeletonScreen?.hide()
                    hasAds = true
                    // Returning here keeps NATIVE4DC from being checked once the connected ad is
                    // shown.
                    return
                }
                // The NATIVE4C entry exists but cannot be shown, so a new ad is requested and the
                // NATIVE4DC check still runs.
                loadAd()
            }

            if (isExistDC){
                value = AdsMemoryCache.get(AdsCacheData.AdCachePosition.NATIVE4DC)
                if (value?.mMyNativeAD?.adMobNativeAd!=null && value?.mMyNativeAD?.isFinish == true && value?.mMyNativeAD?.isShowed == false) {
                    adView?.visibility = View.VISIBLE
                    adViewGroup?.visibility = View.VISIBLE
                    nativeAdLayout?.visibility = View.GONE
                    adMobNativeAdView?.visibility = View.VISIBLE
                    LogUtils.d("ADS_CRA_", "进入Admob原生流程")
                    adCachePosition = AdsCacheData.AdCachePosition.NATIVE4DC
                    NativeAdLoadManager.getInstance().setAdPosition(AdsCacheData.Position.LOCALAD, AdsCacheData.AdCachePosition.NATIVE4DC)
                    adMobNativeAd = value?.mMyNativeAD?.adMobNativeAd
                    var adButtonStatus= 2
                    adButtonStatus = value?.mMyNativeAD?.adButtonStatus ?: adButtonStatus
                    val style = NativeTemplateStyle.Builder().build()
                    style.setAdButtonStyle(adButtonStatus)
                    style.setAdType(5)
                    adMobNativeAdView?.setStyles(style)
                    adMobNativeAdView?.setNativeAd(adMobNativeAd)
                    skeletonScreen?.hide()
                    hasAds = true
                    return
                }
                // Same as above for NATIVE4DC; when both entries exist but neither can be shown,
                // loadAd runs twice.
                loadAd()
            }
        }
    }

    /**
     * The view's tag remembers the last requested url, and an equal value skips the load. Values
     * containing "http" load remotely through Glide; anything else is treated as a country code
     * and looked up in the assets.
     */
    private fun loadIcon(view: ImageView?, url: String?) {
        if (url == null) return
        if (view!!.tag != null){
            val tempTag:String? = view.tag as String
            if (tempTag == url) return
        }
        // The tag is set before loading, so a code whose asset is missing is still recorded and is
        // not retried for the same value.
        view.tag = url
        if (url.contains("http")) {
            // A failed remote load shows the app logo in its place.
            GlideApp.with(this).load(url)
                    .error(R.drawable.ic_logo_app)
                    .transform(GlideRoundTransform(this, 8,0,1,resources.getColor(R.color.gnt_gray),15))
                    .into(view)
        } else {
            val tempUrl = url.lowercase(Locale.getDefault())
            val bitmap = getAssetsImage(tempUrl)
            // A null bitmap loads nothing, so the view keeps its previous image.
            if (bitmap != null) {
                GlideApp.with(this).load(bitmap)
                        .error(R.drawable.ic_logo_app)
                        .transform(GlideRoundTransform(this, 8,0,1,resources.getColor(R.color.gnt_gray),15))
                        .into(view)
            }
        }
    }

    private fun getAssetsImage(country: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            assets.open("flags/$country@3x.png").use { inputStream -> bitmap = BitmapFactory.decodeStream(inputStream) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyAds()
        hasAds = false
        // Tells EventBus subscribers, through the default bus, that this page closed, tagged with
        // the BACKAD position.
        EventBus.getDefault().post(MessageEvent(true, AdsCacheData.Position.BACKAD))
    }

    private fun destroyAds(){
    }

    companion object{
        private const val TAG = "ADS_L_"
    }

}
