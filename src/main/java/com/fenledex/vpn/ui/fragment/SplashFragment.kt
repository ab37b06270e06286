/*
 * Runs the launch splash screen: it animates the tips image, checks the network, uploads info and
 * loads the app config through SplashModel, then either shows a splash interstitial or, for a new
 * user, first opens PrivacyActivity. Ad callbacks from BaseFragment, EventBus messages and a
 * 10-second CountDownTimer all end in the Handler message TOMAIN, which navigates to mainFragment.
 * The companion flags showed and borrow are shared by every instance and reset in onDestroy, so a
 * later splash starts clean. Many steps are delayed posts on the iv_message view.
 */
package com.fenledex.vpn.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.fenledex.vpn.App
import com.fenledex.vpn.R
import com.fenledex.vpn.api.onInitAppConfigFinish
import com.fenledex.vpn.dao.MessageEvent
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.data.AdsCacheData.AdCachePosition
import com.fenledex.vpn.data.AdsCacheData.AdSource
import com.fenledex.vpn.data.AdsCacheData.AdType
import com.fenledex.vpn.data.AdsCacheData.Position
import com.fenledex.vpn.data.AdsList
import com.fenledex.vpn.ui.activity.MainActivity
import com.fenledex.vpn.ui.activity.PrivacyActivity
import com.fenledex.vpn.ui.view.RenderingView
import com.fenledex.vpn.utils.AppConfiguration
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.utils.StatusBarUtil
import com.fenledex.vpn.utils.Utils
import com.fenledex.vpn.viewmodel.CustomViewModelProvider
import com.fenledex.vpn.viewmodel.SplashModel
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SplashFragment : BaseFragment() {
    private lateinit var navController: NavController
    /**
     * Read from MMKV "vpn_settings"/"ad_can_show" in onCreate, defaulting to true; when false,
     * showAd skips the ad and heads to main.
     */
    private var canShowAd = true
    private val adsList = AdsList.getInstance()
    private var getConfigFailed = false
    private val splashModel: SplashModel by viewModels(factoryProducer = {
        CustomViewModelProvider.providerSplashModel(requireActivity())
    })
    /**
     * Restarted in onResume and by the privacy event, cancelled in onDestroyView and onDestroy;
     * onTick does nothing, so only the 10 s expiry matters.
     */
    private val timeOutTimer = object : CountDownTimer(10000, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            try {
                // requireView throws once the view is gone; swallowing it lets the fallback below
                // still run.
                requireView().findViewById<ProgressBar>(R.id.pb_loadings)?.visibility =
                    View.VISIBLE
            } catch (e: Exception) {
            }
            // Offline with a live context stops here; a null context falls through and still tries
            // the ad.
            if (context != null && !Utils.hasInternetConnection(context as Context)) return
            // showAd hands this flag to SplashModel.showAd when checkAdFailedInfo returns true.
            borrow = true
            if (!showed) {
                showAd()
            }
            var bundle = Bundle()
            if (timeOut) {
                // Reaches main 1 s after expiry, about 11 s after the last start, unless a shown
                // ad sends TOMAIN first or onAdLoad clears the handler before it fires.
                mhandler?.sendEmptyMessageDelayed(TOMAIN, 1000L)
            }
        }
    }

    /**
     * Starts as the new-user flag at construction and is cleared once the privacy step reports
     * back.
     */
    private var tag: Boolean = AppConfiguration.isNewUser

    override fun onAdLoad(
        adPosition: AdCachePosition, adsType: AdType, adSource: AdSource
    ) {
        super.onAdLoad(adPosition, adsType, adSource)
        LogUtils.d("ADS_LOAD_", "-----loaded----$adPosition")
        // Acts while the splash ad is not blocked (TOMAIN for a returning user sets the block), or
        // for an INTERSTITIAL4DC load before any ad has shown; clearing the handler drops a
        // pending TOMAIN so navigation waits for this ad.
        if (!App.splashAdBlock || (adPosition == AdCachePosition.INTERSTITIAL4DC && !showed)) {
            mhandler?.removeCallbacksAndMessages(null)
            showSplashAd(borrow)
        }

    }

    override fun onAdShow(
        adPosition: AdCachePosition, adsType: AdType, adSource: AdSource
    ) {
        super.onAdShow(adPosition, adsType, adSource)

        LogUtils.d("ADS_LOAD_", "-----show----$adPosition")
        // Set first so later loads, timer expiry and privacy events do not show a second ad.
        showed = true
        context?.let { context ->
            // The splash stays on the back stack without its view and still hears ad events.
            val logoView = view?.findViewById<ImageView>(R.id.iv_logo)
            // 1.2 s after showing, the same position is loaded again; if the view is already gone
            // at show time, no reload is scheduled.
            logoView?.postDelayed({
                splashModel.loadAd(context, adPosition)
            }, 1200)
        }
        mhandler?.removeCallbacksAndMessages(null)
        // Navigation to main starts immediately while the ad is on screen.
        mhandler?.sendEmptyMessage(TOMAIN)
    }

    override fun onAdClose(
        adPosition: AdCachePosition, adsType: AdType, adSource: AdSource
    ) {
        super.onAdClose(adPosition, adsType, adSource)
        LogUtils.d("ADS_LOAD_", "-----close----$adPosition")
    }

    override fun onAdFailed(
        adPosition: AdCachePosition, adsType: AdType, adSource: AdSource
    ) {
        super.onAdFailed(adPosition, adsType, adSource)
        LogUtils.d("ADS_LOAD_", "-----failed----$adPosition")
        if (adPosition.equals(AdCachePosition.INTERSTITIAL4DC)) {
            // Only INTERSTITIAL4DC failures are counted, one per call; showAd consults
            // checkAdFailedInfo for the same position.
            Utils.updateAdFailedTimes(adPosition, 1)
        }
    }

    override fun onAdConfigReady() {
        super.onAdConfigReady()
        // Preloads the interstitial and native positions once the server ad config arrives;
        // skipped while detached.
        context?.let { context ->
            splashModel.loadAd(context, AdCachePosition.INTERSTITIAL4DC)
            splashModel.loadAd(context, AdCachePosition.NATIVE4DC)
            LogUtils.d("ADS_CONFIG", "从服务器获取广告配置成功--SPL")
        }
    }

    companion object {
        /**
         * Companion flags are shared by every instance; onCreate sets timeOut and toMainTag to
         * true, onDestroy resets showed and borrow to false.
         */
        var timeOut = false
        var toMainTag = false
        var showed = false
        var borrow = false

        @JvmStatic
        fun newInstance() =
            SplashFragment()
    }

    /**
     * Message code that the handler turns into navigation to main.
     */
    private val TOMAIN = 32
    private val FINISH = 33

    @SuppressLint("HandlerLeak")
    private val mhandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == TOMAIN) {
                // Drops any other queued TOMAIN, such as the timer's delayed one, so a single
                // handling wins.
                removeCallbacksAndMessages(null)
                if (!AppConfiguration.isNewUser) {
                    // Stops onAdLoad from showing the splash ad again after leaving.
                    App.splashAdBlock = true
                    var bundle = Bundle()
                    try {
                        // navController is lateinit and set only in onActivityCreated; an
                        // uninitialized access or a failing navigate is swallowed.
                        if (toMainTag) navController.navigate(
                            R.id.mainFragment, bundle, NavOptions.Builder()
                                .setLaunchSingleTop(/*isSingleTop = */false).build()
                        )
                    } catch (error: Exception) {
                    }
                } else if (AppConfiguration.isNewUser && !App.privacyBlock) {
                    Utils.hasInternetConnection(App.applicationContext)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        canShowAd = MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true)
        // Arms the timer's delayed TOMAIN and the handler's navigation for this instance.
        timeOut = true
        toMainTag = true
        Log.d("ADS_F_SPLASH", "onCreate")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        Log.d("ADS_F_SPLASH", "onCreateView")
        return inflater.inflate(R.layout.splash_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d("ADS_F_SPLASH", "onActivityCreated")
        // Must be set before any TOMAIN is handled, since the handler reads it.
        navController = findNavController()
        requireView().findViewById<RenderingView>(R.id.iv_message)?.setImageBitmap(
            BitmapFactory.decodeResource(
                resources, R.drawable.ic_splash_tips
            )
        )
        requireView().findViewById<RenderingView>(R.id.iv_message)?.beginAnimation(7000)
        // An offline launch shows the error dialog and stops: no config, ad or privacy step
        // follows, and the timer started in onResume returns early on expiry while still offline.
        if (!Utils.hasInternetConnection(App.applicationContext)) {
            activity?.let { activity ->
                splashModel.showErrorDialog(activity as MainActivity)
            }
            return
        }
        splashModel.uploadInfo()
        splashModel.initAppConfig(object : onInitAppConfigFinish {
            override fun onFinish(status: onInitAppConfigFinish.STATUS) {
                when (status) {
                    // Success is only broadcast on EventBus, tagged with this class.
                    onInitAppConfigFinish.STATUS.SUCCESS -> {
                        EventBus.getDefault().post(
                            MessageEvent(
                                true, SplashFragment::class.java
                            )
                        )
                    }
                    onInitAppConfigFinish.STATUS.ERROR -> {
                        // Cancels pending TOMAIN before the error dialog; a later timer expiry can
                        // still post a new one.
                        mhandler.removeCallbacksAndMessages(null)
                        activity?.let { activity ->
                            splashModel.showErrorDialog(activity as MainActivity)
                        }
                    }
                    else -> {}
                }
            }
        })
        // Returning users go straight to the ad; new users see PrivacyActivity first, and the ad
        // path resumes in onEventMessage when it reports back.
        if (!AppConfiguration.isNewUser) {
            showSplashAd(borrow)
        } else {
            requireView().findViewById<RenderingView>(R.id.iv_message)?.postDelayed({
                requireView().findViewById<RenderingView>(R.id.iv_message)?.endAnimation()
            }, 500)
            requireView().findViewById<RenderingView>(R.id.iv_message)?.postDelayed({
                context?.let { context ->
                    startActivity(
                        Intent(
                            context, PrivacyActivity::class.java
                        )
                    )
                }
            }, 1000)
        }
    }

    private fun setBarColor() {
        // Default 1 equals AppCompatDelegate.MODE_NIGHT_NO, so an unset value takes the light
        // branch; both branches set the same color and differ only in the StatusBarUtil call.
        when (MMKV.mmkvWithID("vpn_settings").decodeInt("dark_mode", 1)) {
            AppCompatDelegate.MODE_NIGHT_YES -> {
                try {
                    activity?.let { activity ->
                        activity.window?.statusBarColor =
                            resources.getColor(R.color.colorBackground)
                        StatusBarUtil.setStatusBarDarkMode(
                            activity, 3
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
                try {
                    activity?.let { activity ->
                        activity.window?.statusBarColor =
                            resources.getColor(R.color.colorBackground)
                        StatusBarUtil.setStatusBarLightMode(
                            activity, 3
                        )
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun showSplashAd(borrow: Boolean) {
        // Posts showAd 500 ms later on iv_message, only while no ad has shown; with no view
        // nothing is scheduled.
        if (!showed)
            view?.findViewById<RenderingView>(R.id.iv_message)?.postDelayed({
            showAd()
        }, 500)
    }

    /**
     * Ends the tips animation at once and reveals the loading bar 1 s later, without navigating.
     */
    fun endAnimation() {
        requireView().findViewById<RenderingView>(R.id.iv_message)?.postDelayed({
            requireView().findViewById<RenderingView>(R.id.iv_message)?.endAnimation()
        }, 0)
        requireView().findViewById<RenderingView>(R.id.iv_message)?.postDelayed({
            requireView().findViewById<ProgressBar>(R.id.pb_loadings)?.visibility = View.VISIBLE
        }, 1000)
    }

    /**
     * TOMAIN goes through the view's queue 3.5 s later, so handler clears before then do not
     * cancel it.
     */
    fun endAnimationAndToMain() {
        requireView().findViewById<RenderingView>(R.id.iv_message)?.postDelayed({
            requireView().findViewById<RenderingView>(R.id.iv_message)?.endAnimation()
        }, 0)
        requireView().findViewById<RenderingView>(R.id.iv_message)?.postDelayed({
            mhandler?.sendEmptyMessage(TOMAIN)
        }, 3500)
    }

    private fun showAd() {
        // Shows the ad only for non-subscribers with ads enabled locally and allowed for SPLASHAD
        // by config; otherwise the animation ends after 0.5 s and main is reached after 1 s.
        if (!AdsCacheData.subUser && canShowAd && Utils.checkAdShowConfig(Position.SPLASHAD)) {
            // When checkAdFailedInfo is false the second argument is forced to true; otherwise it
            // is the companion borrow, false until the timer expires.
            context?.let { context ->
                if (!Utils.checkAdFailedInfo(AdCachePosition.INTERSTITIAL4DC)) splashModel.showAd(
                    this,
                    true
                )
                else splashModel.showAd(this, borrow)
            }
        } else {
            requireView().findViewById<RenderingView>(R.id.iv_message)?.postDelayed({
                requireView().findViewById<RenderingView>(R.id.iv_message)?.endAnimation()
            }, 500)
            requireView().findViewById<RenderingView>(R.id.iv_message)?.postDelayed({
                mhandler?.removeCallbacksAndMessages(null)
                mhandler?.sendEmptyMessage(TOMAIN)
            }, 1000)
        }
    }

    public fun isTag(): Boolean {
        return tag
    }

    public fun setTag(tag: Boolean) {
        this.tag = tag
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(messageEvent: MessageEvent) {
        // Handles the privacy step's return: restarts the animation and the 10 s timer so the
        // returning-user ad flow runs from here.
        if (messageEvent.getBooleanMessage(PrivacyActivity::class.java)) {
            requireView().findViewById<RenderingView>(R.id.iv_message)?.beginAnimation(7000)
            tag = false
            context?.let { context ->
                timeOutTimer?.cancel()
                timeOutTimer?.start()
                if (!showed) showSplashAd(borrow)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdCloseMessage(messageEvent: MessageEvent) {
        // Every MessageEvent reaches both subscribers; this one acts only when
        // getBooleanMessage(App) is true, then goes to main at once.
        if (messageEvent.getBooleanMessage(App::class.java)) {
            mhandler?.removeCallbacksAndMessages(null)
            mhandler?.sendEmptyMessage(TOMAIN)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        // Resetting the shared flags lets the next splash instance show its ad again.
        timeOutTimer?.cancel()
        showed = false
        borrow = false
        Log.d("ADS_F_SPLASH", "onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The splash stays on the back stack without its view: its 10 s timer must not outlive it.
        timeOutTimer.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Restarting on every resume gives a full 10 s again after coming back, for example from
        // PrivacyActivity.
        timeOutTimer.cancel()
        timeOutTimer.start()
    }
}
