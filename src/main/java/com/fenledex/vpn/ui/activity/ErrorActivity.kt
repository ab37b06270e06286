/*
 * Shows the connection-error screen (or the cancellation screen) with retry and change-server
 * actions, and fills an ad slot from native ads held in memory. onCreate reads the cancel flag,
 * binds the views, wires the click handlers under a shimmer placeholder, and then tries to show a
 * cached ad. onAdLoad retries that display until hasAds is set, and onAdShow schedules a fresh
 * load one second later. The ad_can_show setting, the subscriber flag and the CONNECTREPORTAD show
 * config all control whether the slot is filled. The slot an ad came from is kept in
 * adCachePosition and passed to NativeAdLoadManager.
 */
package com.fenledex.vpn.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.facebook.ads.NativeAdLayout
import com.fenledex.vpn.App
import com.fenledex.vpn.R
import com.fenledex.vpn.ads.AdLoadManager4NewType
import com.fenledex.vpn.ads.NativeAdLoadManager
import com.fenledex.vpn.dao.MessageEvent
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.data.AdsList
import com.fenledex.vpn.data.AdsMemoryCache
import com.fenledex.vpn.data.RepositoryProvider
import com.fenledex.vpn.repository.AdsRepository4NewType
import com.fenledex.vpn.ui.adview.NativeTemplateStyle
import com.fenledex.vpn.ui.adview.TemplateView
import com.fenledex.vpn.utils.GlobalContent
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.utils.Utils
import com.tencent.mmkv.MMKV
import java.io.IOException
import java.io.InputStream
import org.greenrobot.eventbus.EventBus

class ErrorActivity : BaseAdActivity() {

    private var adView: LinearLayout? = null
    private var retryConnect: TextView? = null
    private var changeNode: TextView? = null
    private var llback: LinearLayout? = null
    private var nativeAdLayout: NativeAdLayout? = null
    private var adMobNativeAdView: TemplateView? = null
    private var adViewGroup: LinearLayout? = null
    private var skeletonScreen: ViewSkeletonScreen? = null
    /**
     * True when the activity is started with EXTRA_SHOW_TYPE set, in which case initView replaces
     * the title and body text with the cancellation wording.
     */
    private var isCancel = false
    /**
     * Set once a cached ad has been bound, so that later onAdLoad callbacks do not rebind it;
     * onDestroy clears it.
     */
    private var hasAds = false
    private val adsList: AdsList = AdsList.getInstance()
    private var adsRepository: AdsRepository4NewType? = null
    private val adLoadManager = AdLoadManager4NewType.getInstance()
    private var value: AdsMemoryCache.Value? = null
    /**
     * Cache slot of the ad currently shown; it starts at NATIVE4DC and showNativeAd overwrites it
     * with the slot it actually used.
     */
    private var adCachePosition: AdsCacheData.AdCachePosition = AdsCacheData.AdCachePosition.NATIVE4DC
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be read before initView, because initView picks the title text from this flag.
        isCancel = intent.getBooleanExtra(EXTRA_SHOW_TYPE, false)
        setContentView(R.layout.activity_error)
        // initView must run before initData and showNativeAd, since both use the view fields it
        // sets; initData also creates the skeleton screen that showNativeAd hides.
        initProvide()
        initView()
        initData()
        showNativeAd()
    }

    /**
     * While no ad is shown yet, each finished load retries showNativeAd, which may now find a
     * ready ad in the memory cache.
     */
    override fun onAdLoad(
        adCachePosition: AdsCacheData.AdCachePosition,
        type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
        super.onAdLoad(adCachePosition, type, adSource)
        if (!hasAds) {
            showNativeAd()
        }
    }

    override fun onAdShow(
        adCachePosition: AdsCacheData.AdCachePosition,
        type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
        super.onAdShow(adCachePosition, type, adSource)
        // The reload is posted on the back-row view, so it runs on the UI thread about one second
        // after the ad appears; if that view is missing, no reload is scheduled.
        val layout = findViewById<LinearLayout>(R.id.ll_back)
        layout?.postDelayed({
            loadAd()
        }, 1000L)
    }

    private fun initProvide() {
        adsRepository = RepositoryProvider.providerAdsRepository(this)
    }

    private fun initData() {
        // The shimmer covers adView until an ad is bound or the slot is hidden.
        skeletonScreen = Skeleton.bind(adView)
            .load(R.layout.layout_skeleton_screen)
            .duration(1000)
            .shimmer(true)
            .angle(30)
            .show()

        llback?.setOnClickListener {
            finish()
        }

        // Posts a MessageEvent carrying true and the ChooseActivity class to EventBus subscribers,
        // then closes this screen.
        retryConnect?.setOnClickListener {
                EventBus.getDefault().post(MessageEvent(true, ChooseActivity::class.java))
                finish()
        }

        // Opens the server chooser with request code 273 and closes this screen right away.
        changeNode?.setOnClickListener {
            val intent = Intent(this, ChooseActivity::class.java)
            startActivityForResult(intent, 273)
            finish()
        }
        // ad_can_show defaults to true when the key is absent; only an explicit false hides the
        // placeholder and both ad containers here.
        if (!MMKV.mmkvWithID("vpn_settings")
                .decodeBool("ad_can_show", true)) {
            skeletonScreen?.hide()
            if (adView != null) {
                adView?.visibility = View.GONE
                adViewGroup?.visibility = View.GONE
            }
        }
    }

    private fun initView() {

        adView = findViewById(R.id.adview)
        llback = findViewById(com.network.tools.fast.vpn.R.id.j2)
        retryConnect = findViewById(R.id.tv_retry_connect)
        changeNode = findViewById(R.id.tv_change_node)
        nativeAdLayout = findViewById(R.id.native_ad_container)
        adMobNativeAdView = findViewById(com.network.tools.fast.vpn.R.id.b9)
        adViewGroup = findViewById(R.id.adview_group)

        if (isCancel) {
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            tvTitle?.run {
                text = getString(R.string.string_dialog_cancel_title)
            }
            val tv1 = findViewById<TextView>(R.id.tv_1)
            tv1?.run {
                text = getString(R.string.string_error_cancel)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The show config is checked again on every resume, so a config that turned off while the
        // app was paused still hides the slot.
        if (!Utils.checkAdShowConfig(AdsCacheData.Position.CONNECTREPORTAD)) {
            skeletonScreen?.hide()
            if (adView != null) {
                adView?.visibility = View.GONE
                adViewGroup?.visibility = View.GONE
            }
        }
    }


    /**
     * Requests a new native ad into the slot that matches the VPN state: NATIVE4C only when
     * connected, and NATIVE4DC for every other state, connecting included. Nothing is requested
     * when ads are turned off or the user is a subscriber.
     */
    private fun loadAd() {
        if (MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true) && !AdsCacheData.subUser) {
            if (App.connection_status == GlobalContent.ConnectStatus.CONNECTED) {
                adLoadManager.loadAdByType(
                    AdsCacheData.AdCachePosition.NATIVE4C,
                    AdsCacheData.AdType.NATIVEAD,
                    this
                )
            } else {
                adLoadManager.loadAdByType(
                    AdsCacheData.AdCachePosition.NATIVE4DC,
                    AdsCacheData.AdType.NATIVEAD,
                    this
                )
            }
        }
    }

    // Shows the cached connected-state native ad first, then the disconnected-state one.
    private fun showNativeAd() {
        val adCanShow : Boolean = MMKV.mmkvWithID("vpn_settings")
                                    .decodeBool("ad_can_show", true)
        if (Utils.checkAdShowConfig(AdsCacheData.Position.CONNECTREPORTAD) && adCanShow && !AdsCacheData.subUser) {
            // Replaces the repository set in initProvide with the AdsRepository4NewType instance.
            adsRepository = AdsRepository4NewType.getInstance(this)
            var isExistC = AdsMemoryCache.wasExist(AdsCacheData.AdCachePosition.NATIVE4C)
            var isExistDC = AdsMemoryCache.wasExist(AdsCacheData.AdCachePosition.NATIVE4DC)
            // With neither slot cached, the slot is hidden. When a slot exists but its ad is not
            // ready, loadAd runs below and the shimmer stays up.
            if (!isExistC && !isExistDC) {
                skeletonScreen?.hide()
                if (adView != null) {
                    adView?.visibility = View.GONE
                    adViewGroup?.visibility = View.GONE
                }
            }
            if (isExistC) {
                value = AdsMemoryCache.get(AdsCacheData.AdCachePosition.NATIVE4C)
                // An ad counts as ready when its AdMob ad is present, isFinish is true and
                // isShowed is not true; a null isShowed therefore passes.
                if (null != value?.mMyNativeAD?.getAdMobNativeAd() &&
                    value?.mMyNativeAD?.isFinish() == true && value?.mMyNativeAD?.isShowed() != true) {
                    adView?.visibility = View.VISIBLE
                    adViewGroup?.visibility = View.VISIBLE
                    nativeAdLayout?.visibility = View.GONE
                    adMobNativeAdView?.visibility = View.VISIBLE
                    LogUtils.d("ADS_CRA_", "进入Admob原生流程")
                    adCachePosition = AdsCacheData.AdCachePosition.NATIVE4C
                    NativeAdLoadManager.getInstance().setAdPosition(
                        AdsCacheData.Position.CONNECTREPORTAD,
                        AdsCacheData.AdCachePosition.NATIVE4C)
                    var adMobNativeAd = value?.mMyNativeAD?.getAdMobNativeAd()
                    // Falls back to button style 2 when the cache value or its ad is null.
                    var adButtonStatus = value?.mMyNativeAD?.getAdButtonStatus() ?: 2

                    val styles =
                        NativeTemplateStyle.Builder().build()
                    styles.setAdButtonStyle(adButtonStatus)
                    styles.setAdType(5)
                    adMobNativeAdView?.setStyles(styles)
                    adMobNativeAdView?.setNativeAd(adMobNativeAd)
                    skeletonScreen?.hide()
                    hasAds = true
                    // Returning here stops the NATIVE4DC slot from being checked once the NATIVE4C
                    // ad is bound. If NATIVE4C is cached but not ready, loadAd runs and the
                    // NATIVE4DC slot is still checked, so one call can request two loads.
                    return
                }
                else {
                    loadAd()
                }
            }
            // Same readiness test and binding as above, for the disconnected-state slot.
            if (isExistDC) {
                value = AdsMemoryCache.get(AdsCacheData.AdCachePosition.NATIVE4DC)
                if (null != value?.mMyNativeAD?.getAdMobNativeAd() &&
                    value?.mMyNativeAD?.isFinish() == true && value?.mMyNativeAD?.isShowed() != true) {
                    adView?.visibility = View.VISIBLE
                    adViewGroup?.visibility = View.VISIBLE
                    nativeAdLayout?.visibility = View.GONE
                    adMobNativeAdView?.visibility = View.VISIBLE
                    LogUtils.d("ADS_CRA_", "进入Admob原生流程")
                    adCachePosition = AdsCacheData.AdCachePosition.NATIVE4DC
                    NativeAdLoadManager.getInstance().setAdPosition(
                        AdsCacheData.Position.CONNECTREPORTAD,
                        AdsCacheData.AdCachePosition.NATIVE4DC)
                    var adMobNativeAd = value?.mMyNativeAD?.getAdMobNativeAd()
                    var adButtonStatus = value?.mMyNativeAD?.getAdButtonStatus() ?: 2

                    val styles =
                        NativeTemplateStyle.Builder().build()
                    styles.setAdButtonStyle(adButtonStatus)
                    styles.setAdType(5)
                    adMobNativeAdView?.setStyles(styles)
                    adMobNativeAdView?.setNativeAd(adMobNativeAd)
                    skeletonScreen?.hide()
                    hasAds = true
                }
                else {
                    loadAd()
                }
            }
        }
    }

    private fun getAssetsImage(country: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            this.assets.open("flags/" + country + "@3x.png").use { inputStream: InputStream -> bitmap = BitmapFactory.decodeStream(inputStream) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so that a new instance starts with no ad marked as shown.
        hasAds = false
        destroyAds()
    }

    private fun destroyAds() {
    }

    companion object {
        const val TAG = "ADS_E_"
        /**
         * Intent extra key that onCreate reads into isCancel; it defaults to false when absent.
         */
        const val EXTRA_SHOW_TYPE = "extra_show_type"
        const val ERROR_CLOSE = "fast_error_close"
    }
}
