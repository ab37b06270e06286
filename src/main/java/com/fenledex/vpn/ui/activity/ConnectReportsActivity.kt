/*
 * Shows a summary screen after a VPN session: the server flag and city from the "connection_data"
 * store, duration and traffic totals from shared ad-cache state, a rating panel, and one native ad
 * slot. onCreate registers a broadcast receiver, binds the views, reads the stored connection
 * data, tries to show a cached native ad, fills the stats and configures the rating panel, in that
 * order. Ad display uses the NATIVE4C cache first and the NATIVE4DC cache only when disconnected
 * or after a failure; the load, show and failure callbacks from the base class either retry the
 * display or request another ad. The receiver refreshes stats on time broadcasts, closes the
 * screen when asked, and is unregistered in onDestroy.
 */
package com.fenledex.vpn.ui.activity

import androidx.core.content.ContextCompat
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.facebook.ads.NativeAdLayout
import com.fenledex.vpn.App
import com.fenledex.vpn.R
import com.fenledex.vpn.ads.AdLoadManager4NewType
import com.fenledex.vpn.ads.NativeAdLoadManager
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.data.AdsList
import com.fenledex.vpn.data.AdsMemoryCache
import com.fenledex.vpn.data.RepositoryProvider
import com.fenledex.vpn.repository.AdsRepository4NewType
import com.fenledex.vpn.ui.adview.NativeTemplateStyle
import com.fenledex.vpn.ui.adview.TemplateView
import com.fenledex.vpn.ui.view.GlideRoundTransform
import com.fenledex.vpn.utils.AppConfiguration
import com.fenledex.vpn.utils.GlideApp
import com.fenledex.vpn.utils.GlobalContent
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.utils.Utils
import com.tencent.mmkv.MMKV

import java.io.IOException

import per.wsj.library.AndRatingBar

/**
 * Overrides the base class's onAdLoad, onAdShow and onAdFailed so that ad events for this screen
 * re-enter showNativeAd or loadAd.
 */
class ConnectReportsActivity : BaseAdActivity() {

    companion object {
        const val TAG = "ADS_CRA_"
        /**
         * Boolean extra key; only a true value under this key makes the receiver finish the
         * activity.
         */
        const val CONNECTREPORT_CLOSE = "free_connect_report_close"
        /**
         * Action that carries the close request read with CONNECTREPORT_CLOSE.
         */
        const val CONNECTREPORT_BROADCAST = "free_connect_report_broadcast"
    }

    private var adsRepository: AdsRepository4NewType? = null
    private var llback: LinearLayout? = null
    private var ivFlag: ImageView? = null
    private var tvDuration: TextView? = null
    private var tvDownload: TextView? = null
    private var tvUpload: TextView? = null
    private var tvConnectService: TextView? = null

    private var adView: LinearLayout? = null
    private var nativeAdLayout: NativeAdLayout? = null
    private var adMobNativeAdView: TemplateView? = null
    private var adViewGroup: LinearLayout? = null
    private var skeletonScreen: ViewSkeletonScreen? = null
    private var msgReceiver: MsgReceiver? = null
    private val adsList = AdsList.getInstance()
    private val adLoadManager = AdLoadManager4NewType.getInstance()
    /**
     * Records which cache position the ad on screen came from; it is set only when showNativeAd
     * actually displays an ad.
     */
    private var adCachePosition = AdsCacheData.AdCachePosition.NATIVE4C
    private var value: AdsMemoryCache.Value? = null
    /**
     * Holds the same "NULL" default that initData passes to the store, so an unread value and a
     * missing key look the same.
     */
    private var flag = "NULL"
    private var city = "NULL"
    private var ratingbar: AndRatingBar? = null
    private var clRate: ConstraintLayout? = null
    /**
     * Becomes true once an ad is on screen, so later load or failure callbacks do not replace it;
     * onDestroy resets it.
     */
    private var hasAds: Boolean = false
    /**
     * Set by onAdFailed so that showNativeAd also considers the NATIVE4DC cache while the VPN is
     * still connected.
     */
    private var failedShow: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect_report)

        // initView must run before initData and showNativeAd, because both read the view fields
        // and the skeleton that it assigns.
        initProvide()
        initView()
        initData()
        showNativeAd()
        refreshData()
        showRate()
    }

    override fun onAdLoad(adCachePosition: AdsCacheData.AdCachePosition, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {
        super.onAdLoad(adCachePosition, type, adSource)
        // Retries the display only while nothing is shown, so a newly loaded ad never replaces a
        // visible one.
        if (!hasAds) showNativeAd()
    }

    override fun onAdShow(adCachePosition: AdsCacheData.AdCachePosition, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {
        super.onAdShow(adCachePosition, type, adSource)
        // One second after an ad is shown, another ad is requested to refill the cache; if the
        // back view is not found, the safe call skips the request.
        findViewById<LinearLayout>(R.id.ll_back)?.postDelayed(object : Runnable {
            override fun run() {
                loadAd()
            }

        }, 1000L)
    }

    override fun onAdFailed(adCachePosition: AdsCacheData.AdCachePosition, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {
        super.onAdFailed(adCachePosition, type, adSource)
        // The flag is set before showNativeAd runs, so this same call can already fall back to the
        // NATIVE4DC entry.
        failedShow = true
        if (!hasAds) showNativeAd()
    }

    private fun initProvide() {
        adsRepository = RepositoryProvider.providerAdsRepository(this)
        msgReceiver = MsgReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(CONNECTREPORT_BROADCAST)
        intentFilter.addAction("fast_connect_time_broadcast")
        intentFilter.addAction("fast_connect_data_statistics")
        // The receiver is registered as not exported, so only broadcasts from this app reach it.
        ContextCompat.registerReceiver(this, msgReceiver!!, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun initData() {
        val mmkv = MMKV.mmkvWithID("connection_data")
        flag = mmkv.decodeString("image", "NULL").toLowerCase()
        // Trimming strips surrounding spaces, so " Paris " is shown as "Paris".
        city = mmkv.decodeString("city", "NULL").trim()

        if (ivFlag != null) loadIcon(ivFlag!!, flag)
        if (tvConnectService != null) tvConnectService?.text = city
    }

    private fun initView() {

        adView = findViewById<LinearLayout>(R.id.adview)
        llback = findViewById<LinearLayout>(com.network.tools.fast.vpn.R.id.j2)
        ivFlag = findViewById<ImageView>(R.id.iv_flag)
        tvDuration = findViewById<TextView>(R.id.tv_connect_duration)
        tvDownload = findViewById<TextView>(R.id.tv_connect_download)
        tvUpload = findViewById<TextView>(R.id.tv_connect_upload)
        tvConnectService = findViewById<TextView>(R.id.tv_connect_service)

        nativeAdLayout = findViewById<NativeAdLayout>(R.id.native_ad_container)
        adMobNativeAdView = findViewById<TemplateView>(com.network.tools.fast.vpn.R.id.b9)
        adViewGroup = findViewById<LinearLayout>(R.id.adview_group)

        // A shimmering placeholder covers the ad area until showNativeAd replaces it with an ad or
        // hides it.
        skeletonScreen = Skeleton.bind(adView)
                .load(R.layout.layout_skeleton_screen)
                .duration(1000)
                .shimmer(true)
                .angle(30)
                .show()

        llback?.setOnClickListener {
            finish()
        }

        val mmkvVPN = MMKV.mmkvWithID("vpn_settings")
        var canShowAd = mmkvVPN.decodeBool("ad_can_show", true)
        // When ads are turned off in "vpn_settings", the placeholder and the whole ad area are
        // removed at once.
        if (!canShowAd) {
            if (skeletonScreen != null) skeletonScreen?.hide()
            if (adView != null) {
                adView?.visibility = View.GONE
                adViewGroup?.visibility = View.GONE
            }
        }
    }

    /**
     * Called from onCreate and again on each time broadcast; the two byte counters are formatted
     * by Utils.byteToMB.
     */
    private fun refreshData() {
        tvDuration?.text = AdsCacheData.StringCountDownForReport
        tvUpload?.text = Utils.byteToMB(AdsCacheData.upload.toLong())
        tvDownload?.text = Utils.byteToMB(AdsCacheData.download.toLong())
    }

    /**
     * Makes no request when ads are disabled or the user is a subscriber; otherwise it asks for
     * the position that matches the current connection state, with this activity as the listener,
     * so the result returns through the callbacks above.
     */
    private fun loadAd() {
        val mmkvVPN = MMKV.mmkvWithID("vpn_settings")
        var canShowAd = mmkvVPN.decodeBool("ad_can_show", true)
        if (!canShowAd) return
        if (AdsCacheData.subUser) return

        if (App.connection_status == GlobalContent.ConnectStatus.CONNECTED) {
            adLoadManager?.loadAdByType(AdsCacheData.AdCachePosition.NATIVE4C,
                    AdsCacheData.AdType.NATIVEAD, this)
        } else {
            adLoadManager?.loadAdByType(AdsCacheData.AdCachePosition.NATIVE4DC,
                    AdsCacheData.AdType.NATIVEAD, this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The position config is checked again on every resume, and the ad area is collapsed if
        // the position is no longer allowed.
        if (!Utils.checkAdShowConfig(AdsCacheData.Position.CONNECTREPORTAD)) {
            if (skeletonScreen != null) skeletonScreen?.hide()
            if (adView != null) {
                adView?.visibility = View.GONE
                adViewGroup?.visibility = View.GONE
            }
        }
    }

    /**
     * Shows at most one cached native ad. A cache entry qualifies only when it holds an AdMob ad
     * that has finished loading and has not been shown yet.
     */
    private fun showNativeAd() {

        val mmkvVPN = MMKV.mmkvWithID("vpn_settings")
        var canShowAd = mmkvVPN.decodeBool("ad_can_show", true)
        if (!Utils.checkAdShowConfig(AdsCacheData.Position.CONNECTREPORTAD) || !canShowAd) return
        if (AdsCacheData.subUser) return

        adsRepository = AdsRepository4NewType.getInstance(this)
        val isExistC = AdsMemoryCache.wasExist(AdsCacheData.AdCachePosition.NATIVE4C)
        val isExistDC = AdsMemoryCache.wasExist(AdsCacheData.AdCachePosition.NATIVE4DC)
        // When neither cache position has an entry, the ad area is collapsed and both branches
        // below are skipped.
        if (!(isExistC || isExistDC)) {
            skeletonScreen?.hide()
            if (adView != null) {
                adView?.visibility = View.GONE
                adViewGroup?.visibility = View.GONE
            }
        }

        if (isExistC) {

            value = AdsMemoryCache.get(AdsCacheData.AdCachePosition.NATIVE4C)
            // Elvis binds tighter than &&, so each null-safe check counts as false when the entry
            // or its ad object is missing.
            if (value?.mMyNativeAD?.adMobNativeAd != null && value?.mMyNativeAD?.isFinish ?: false &&
                    !(value?.mMyNativeAD?.isShowed ?: false)) {
                adView?.visibility = View.VISIBLE
                adViewGroup?.visibility = View.VISIBLE
                nativeAdLayout?.visibility = View.GONE
                adMobNativeAdView?.visibility = View.VISIBLE

                LogUtils.d(TAG, "进入Admob原生流程")
                adCachePosition = AdsCacheData.AdCachePosition.NATIVE4C
                NativeAdLoadManager.getInstance().setAdPosition(AdsCacheData.Position.CONNECTREPORTAD, AdsCacheData.AdCachePosition.NATIVE4C)
                var adMobNativeAd = value?.mMyNativeAD?.adMobNativeAd
                // The button style comes from the cache entry and falls back to 2 when the entry
                // carries none.
                var adButtonStatus = value?.mMyNativeAD?.adButtonStatus ?: 2
                val styles = NativeTemplateStyle.Builder().build()
                styles.setAdButtonStyle(adButtonStatus)
                styles.setAdType(5)
                adMobNativeAdView?.setStyles(styles)
                adMobNativeAdView?.setNativeAd(adMobNativeAd)
                skeletonScreen?.hide()
                // Setting hasAds and returning here keeps the NATIVE4DC branch from overwriting an
                // ad that is already displayed.
                hasAds = true
                return
            }
            // The NATIVE4C entry exists but cannot be shown, so a fresh ad is requested, and the
            // method goes on to the NATIVE4DC check.
            loadAd()
        }

        // While connected and with no failure yet, the NATIVE4DC entry is skipped even if it is
        // cached.
        if (isExistDC && (App.connection_status == GlobalContent.ConnectStatus.DISCONNECTED || failedShow)) {

            value = AdsMemoryCache.get(AdsCacheData.AdCachePosition.NATIVE4DC)
            if (value?.mMyNativeAD?.adMobNativeAd != null && value?.mMyNativeAD?.isFinish ?: false &&
                    !(value?.mMyNativeAD?.isShowed ?: false)) {
                adView?.visibility = View.VISIBLE
                adViewGroup?.visibility = View.VISIBLE
                nativeAdLayout?.visibility = View.GONE
                adMobNativeAdView?.visibility = View.VISIBLE

                LogUtils.d(TAG, "进入Admob原生流程")
                adCachePosition = AdsCacheData.AdCachePosition.NATIVE4DC
                NativeAdLoadManager.getInstance().setAdPosition(AdsCacheData.Position.CONNECTREPORTAD, AdsCacheData.AdCachePosition.NATIVE4DC)
                var adMobNativeAd = value?.mMyNativeAD?.adMobNativeAd
                var adButtonStatus = value?.mMyNativeAD?.adButtonStatus ?: 2
                val styles = NativeTemplateStyle.Builder().build()
                styles.setAdButtonStyle(adButtonStatus)
                styles.setAdType(5)
                adMobNativeAdView?.setStyles(styles)
                adMobNativeAdView?.setNativeAd(adMobNativeAd)
                skeletonScreen?.hide()
                hasAds = true
                return
            }
            loadAd()
        }
    }


    /**
     * The view tag stores the last value loaded, so a repeated call with the same value does
     * nothing. Values containing "http" are loaded remotely, and anything else is looked up as a
     * bundled asset. Both paths apply the same rounded, gray-bordered transform.
     */
    private fun loadIcon(view: ImageView, url: String?) {
        if (url == null) return
        if (view.tag != null && (view.tag as String).equals(url)) {
            return
        }
        view.tag = url
        if (url.contains("http")) {
            GlideApp.with(this)
                    .load(url)
                    .error(R.drawable.ic_logo_app)
                    .transform(GlideRoundTransform(this, 8, 0,
                            1, resources.getColor(R.color.gnt_gray), 15))
                    .into(view)
        } else {
            val country = url.toLowerCase()
            val bitmap = getAssetsImage(country)
            if (bitmap != null) {
                GlideApp.with(this)
                        .load(bitmap)
                        .error(R.drawable.ic_logo_app)
                        .transform(GlideRoundTransform(this, 8, 0,
                                1, resources.getColor(R.color.gnt_gray), 15))
                        .into(view)
            }
        }
    }

    private fun getAssetsImage(country: String): Bitmap? {
        var image: Bitmap? = null
        try {
            this.assets.open("flags/$country@3x.png").use { inputStream -> image = BitmapFactory.decodeStream(inputStream) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return image
    }

    /**
     * Declared inner so it can call finish and refreshData on the activity that registered it.
     */
    inner class MsgReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (CONNECTREPORT_BROADCAST == action) {
                val closeRequested = intent.getBooleanExtra(CONNECTREPORT_CLOSE, false)
                if (closeRequested) {
                    finish()
                }
            } else if ("fast_connect_time_broadcast" == action) {
                // Only the text views are updated; the values are read again from AdsCacheData
                // each time.
                refreshData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyAds()
        hasAds = false
        failedShow = false
        // Matches the registration made in initProvide, so the receiver does not outlive the
        // activity.
        if (msgReceiver != null) unregisterReceiver(msgReceiver)
    }

    private fun showRate() {

        ratingbar = findViewById<AndRatingBar>(R.id.rating_bars)
        clRate = findViewById<ConstraintLayout>(R.id.cl_rate)

        // The panel's visibility follows the stored flag, which rating the app turns off.
        if (!AppConfiguration.getShowRate()) {
            if (clRate != null) clRate?.visibility = View.GONE
        } else {
            if (clRate != null) clRate?.visibility = View.VISIBLE
        }

        ratingbar?.setOnRatingChangeListener(object : AndRatingBar.OnRatingChangeListener {
            override fun onRatingChanged(ratingBar: AndRatingBar, rating: Float) {
                // Any positive rating stops future prompts. A rating above 4, such as 4.5 or 5,
                // also opens the store flow, while a rating of 3 only clears the flag.
                if (rating > 0) {
                    AppConfiguration.putShowRate(false)
                }
                if (rating > 4) {
                    Utils.rateNow(this@ConnectReportsActivity)
                }
            }
        })
    }

    private fun destroyAds() {
    }
}
