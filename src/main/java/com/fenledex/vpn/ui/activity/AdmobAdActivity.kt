/*
 * Shows a full-screen native ad taken from the in-memory ad cache, then closes itself. onCreate
 * reads the launch extras, checks the NATIVE4C cache slot first and the NATIVE4DC slot second, and
 * passes the first filled slot to showAd; if neither slot holds an ad, the activity finishes at
 * once. showAd binds the cached ad to the template view and calls initAdButton, whose close style
 * decides whether the skip area closes the screen on the first tap or only after a five-second
 * countdown. App.splashAdBlock stays true from onCreate until onDestroy, and every close goes
 * through finish, which broadcasts ADACTIVITYCLOSE.
 */
package com.fenledex.vpn.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.fenledex.vpn.App
import com.fenledex.vpn.R
import com.fenledex.vpn.ads.NativeAdLoadManager
import com.fenledex.vpn.dao.MessageEvent
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.data.AdsList
import com.fenledex.vpn.data.AdsMemoryCache
import com.fenledex.vpn.ui.adview.NativeTemplateStyle
import com.fenledex.vpn.ui.adview.TemplateView
import com.fenledex.vpn.ui.fragment.SplashFragment
import com.fenledex.vpn.ui.view.CountdownView
import com.fenledex.vpn.utils.LanguageUtils
import com.fenledex.vpn.utils.LogUtils
import com.google.android.gms.ads.formats.UnifiedNativeAd
import org.greenrobot.eventbus.EventBus
import java.util.Locale

/**
 * @描述 全屏原生广告
 */
class AdmobAdActivity : BaseActivity() {
    private var adView: TemplateView? = null
    var admobNativeAd: UnifiedNativeAd? = null
    val adsList: AdsList = AdsList.getInstance()
    /**
     * Set to true only by the countdown end listener in close style 2; until then the skip area
     * ignores taps in that style.
     */
    var canSkip = false
    private var adLevel = 0
    /**
     * When true, this screen also posts a MessageEvent for App once it has shown an ad or found
     * none, unless App.privacyBlock is set.
     */
    private var tomain = false
    private var adCachePosition = AdsCacheData.AdCachePosition.NATIVE4C
    private var position = AdsCacheData.Position.NULL
    private var cdView: CountdownView? = null
    private var adClose: ImageView? = null
    private var llSkip: LinearLayout? = null
    private var flAd: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Raised for the whole life of this screen and cleared again in onDestroy.
        App.splashAdBlock = true
        setContentView(R.layout.activity_ad)
        //获取intent参数
        initData()
        App.nowPosition = position
        findViewById<CountdownView>(R.id.cd_view)?.timeStart()
        //检查缓存中是否有原生广告
        val isExistC: Boolean = AdsMemoryCache.wasExist(AdsCacheData.AdCachePosition.NATIVE4C)
        val isExistDC: Boolean = AdsMemoryCache.wasExist(AdsCacheData.AdCachePosition.NATIVE4DC)

        if (isExistC) {
            showAd(AdsCacheData.AdCachePosition.NATIVE4C, position)
            // Records on SplashFragment that a splash-position ad was shown.
            if (position == AdsCacheData.Position.SPLASHAD) {
                SplashFragment.showed = true
            }
            if (tomain) {
                if (!App.privacyBlock) {
                    // The event is posted as soon as the ad is bound, not when the user closes it.
                    EventBus.getDefault().post(MessageEvent(true, App::class.java))
                }
            }
        } else if (isExistDC) {
            showAd(AdsCacheData.AdCachePosition.NATIVE4DC, position)
            if (position == AdsCacheData.Position.SPLASHAD) {
                SplashFragment.showed = true
            }
            if (tomain) {
                if (!App.privacyBlock) {
                    EventBus.getDefault().post(MessageEvent(true, App::class.java))
                }
            }
        } else if (!isExistC && !isExistDC) {
            //缓存中没有原生广告，直接关闭
            finish()
            if (tomain) {
                if (!App.privacyBlock) {
                    EventBus.getDefault().post(MessageEvent(true, App::class.java))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun finish() {
        // Sent before super.finish so that each close path, including the no-ad path in onCreate
        // and the skip taps, tells ADACTIVITYCLOSE receivers that the screen is going away.
        sendBroadcast(Intent(ADACTIVITYCLOSE))
        super.finish()
    }

    /**
     * 展示广告
     * @param position
     */
    private fun showAd(adCachePosition: AdsCacheData.AdCachePosition, position: AdsCacheData.Position) {
        // The lookup may yield no entry or an entry without a native ad; both cases end in finish.
        val adCache = AdsMemoryCache.get(adCachePosition)
        LogUtils.d(TAG, "准备展示")
        val myNativeAD = adCache?.mMyNativeAD
        if (myNativeAD != null) {
            LogUtils.d(TAG, "进入原生流程" + position)
            admobNativeAd = myNativeAD.adMobNativeAd
            val closeStyle: Int = myNativeAD.closeButtonStatus
            val adButtonStyle: Int = myNativeAD.adButtonStatus
            // The close control is set up from the cached status before the AdMob ad is checked,
            // so it is configured even when the screen then finishes.
            initAdButton(closeStyle)
            if (admobNativeAd != null) {
                LogUtils.d(TAG, "展示" + position)
                // Tells the load manager which screen position and cache slot this ad is now shown
                // for.
                NativeAdLoadManager.getInstance().setAdPosition(position, adCachePosition)
                val styles = NativeTemplateStyle.Builder().build()
                styles.setAdType(0)
                styles.setAdButtonStyle(adButtonStyle)
                findViewById<TemplateView>(R.id.ad_template)?.setStyles(styles)
                findViewById<TemplateView>(R.id.ad_template)?.setNativeAd(admobNativeAd)
                // The ad frame becomes visible only after styles and the ad are bound.
                findViewById<FrameLayout>(R.id.fl_ad)?.visibility = View.VISIBLE
            } else {
                finish()
            }
        } else {
            LogUtils.d(TAG, "没有广告")
            finish()
        }
    }

    override fun onDestroy() {
        destroyAds()
        App.splashAdBlock = false
        super.onDestroy()
    }

    /**
     * Left empty so the back key cannot close the ad; only the skip area can.
     */
    override fun onBackPressed() {

    }

    private fun initData() {
        // Both casts need their extras present: a missing extra yields null, and the cast to a
        // non-null type throws. adLevel defaults to 0 and tomain to false.
        adCachePosition = intent.getSerializableExtra("extra_ad_type") as AdsCacheData.AdCachePosition
        adLevel = intent.getIntExtra("extra_ad_level", 0)
        tomain = intent.getBooleanExtra("extra_ad_to_main", false)
        position =
            intent.getSerializableExtra("extra_ad_position") as AdsCacheData.Position
    }

    /**
     *
     * @param style 广告关闭按钮类型
     */
    private fun initAdButton(style: Int) {
        // Style 1 closes on the first tap with the small close icon, any unknown style does the
        // same with the big icon, and style 2 shows a five-second countdown and allows closing
        // only after it ends.
        when (style) {
            1 -> {
                findViewById<CountdownView>(R.id.cd_view)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_ad_close)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_ad_close)?.setImageResource(R.drawable.ic_ad_close)
                findViewById<LinearLayout>(R.id.ll_skip)?.setBackgroundColor(Color.TRANSPARENT)
                findViewById<LinearLayout>(R.id.ll_skip)?.setOnClickListener { finish() }
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_ad_close)?.visibility = View.GONE
                //倒计时结束后才能关闭
                findViewById<LinearLayout>(R.id.ll_skip)?.setBackgroundColor(Color.GRAY)
                val locale: Locale = LanguageUtils.getSetLocale(this)
                // For Chinese the skip text goes into the countdown's right string after the
                // seconds mark; for other languages it goes into the left string.
                if (Locale.CHINESE.language == locale.language) {//zh
                    findViewById<CountdownView>(R.id.cd_view)?.setMaxTime(5)
                        ?.setBgCorner(0)
                        ?.setBgStyle(CountdownView.BgStyle.FILL)
                        ?.setLeftStr("")
                        ?.setRightStr("s " + getString(R.string.string_ads_skip))
                        ?.setEndListener(object : CountdownView.CountdownEndListener {
                            override fun countdownEnd() {
                                findViewById<CountdownView>(R.id.cd_view)?.text = getString(R.string.string_ads_skip_btn)
                                // From here on, a tap on the skip area finishes the activity.
                                canSkip = true
                            }

                        })
                } else {
                    findViewById<CountdownView>(R.id.cd_view)?.let { view ->
                        view.setMaxTime(5)
                            ?.setBgCorner(0)
                            ?.setBgStyle(CountdownView.BgStyle.FILL)
                            ?.setLeftStr(getString(R.string.string_ads_skip))
                            ?.setRightStr("s")
                            ?.setEndListener(
                                object : CountdownView.CountdownEndListener {
                                    override fun countdownEnd() {
                                        view.text = getString(R.string.string_ads_skip_btn)
                                        canSkip = true
                                    }
                                }
                            )
                    }
                }
                findViewById<CountdownView>(R.id.cd_view)?.visibility = View.VISIBLE
                // Taps made before the countdown ends do nothing.
                findViewById<LinearLayout>(R.id.ll_skip)?.setOnClickListener {
                    if (canSkip) {
                        finish()
                    }
                }
            }
            else -> {
                findViewById<CountdownView>(R.id.cd_view)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_ad_close)?.setImageResource(R.drawable.ic_ad_close_big)
                findViewById<ImageView>(R.id.iv_ad_close)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_skip)?.setBackgroundColor(Color.TRANSPARENT)
                findViewById<LinearLayout>(R.id.ll_skip)?.setOnClickListener { finish() }
            }
        }
    }

    private fun destroyAds() {

    }

    companion object {
        /**
         * Broadcast action sent by finish each time this activity closes.
         */
        const val ADACTIVITYCLOSE = "fast_ad_activity_close"
        private const val TAG = "ADS_N_ADC"
        private const val COLOR_CTA_BLUE_BG = -12549889
        private const val COLOR_LIGHT_GRAY = -7301988
        private const val COLOR_DARK_GRAY = -11643291
    }
}
