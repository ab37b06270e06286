/*
 * Runs the splash screen. It waits for a splash ad or a timeout, then sends returning users to
 * MainActivity and new users to PrivacyActivity. onCreate starts ad loading, config init and the
 * info upload. It registers the ad-state listener, an EventBus subscriber and a non-exported
 * broadcast receiver, and arms a 6-second timeout. Ad closes, the AdActivity close event and the
 * ad-close broadcast all end in a TOMAIN message on mhandler. The shared flags showed and
 * App.splashAdBlock decide whether that message navigates or an ad may still appear.
 */
package com.fenledex.vpn.ui.activity

import androidx.core.content.ContextCompat
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.activity.viewModels
import com.fenledex.vpn.App
import com.fenledex.vpn.Data
import com.fenledex.vpn.R
import com.fenledex.vpn.adapter.AdsStatus
import com.fenledex.vpn.api.AdLoadListenerInterface
import com.fenledex.vpn.api.AdsRefrashListenerInterface
import com.fenledex.vpn.api.onInitAppConfigFinish
import com.fenledex.vpn.dao.MessageEvent
import com.fenledex.vpn.repository.AdsRepository
import com.fenledex.vpn.repository.AdsRepository.Position.SPLASHAD
import com.fenledex.vpn.ui.view.RenderingView
import com.fenledex.vpn.utils.AppConfiguration
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.viewmodel.CustomViewModelProvider
import com.fenledex.vpn.viewmodel.SplashModel
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SplashActivity : BaseActivity() {
    /**
     * True from a splash ad's SHOWED state until its CLOSE or the AdActivity close event. While it
     * is true, TOMAIN does not navigate a returning user.
     */
    private var showed = false
    private var getConfigFailed = false
    private var msgReceiver: MsgReceiver? = null

    /**
     * Read once when the activity is constructed. For new users the ad-close paths skip TOMAIN,
     * and navigation opens PrivacyActivity instead of MainActivity.
     */
    private val newUser = AppConfiguration.getIsNewUser()


    private val splashModel by viewModels<SplashModel>(
        factoryProducer = { CustomViewModelProvider.providerSplashModel(this) }
    )

    /**
     * Reacts only to events for the SPLASHAD position. Other positions are just logged.
     */
    private val adloadListener = object : AdLoadListenerInterface {
        override fun onStateChange(
            state: AdLoadListenerInterface.State,
            position: AdsRepository.Position,
            type: AdsRepository.AdType
        ) {
            when (state) {
                AdLoadListenerInterface.State.LOADED -> {
                    LogUtils.d("ADS_LOAD_", "-----loaded----$position")
                    // App.splashAdBlock is set true once the timeout has fired or the activity is
                    // destroyed. Checking it here keeps a late LOADED from showing an ad.
                    if (position == SPLASHAD && !App.splashAdBlock) {
                        showSplashAd()
                    }
                }

                AdLoadListenerInterface.State.CLOSE -> {
                    LogUtils.d("ADS_LOAD_", "-----close----$position")
                    // A closed interstitial goes to main at once. A closed native ad first asks
                    // the repository to refresh ads, then waits 1000 ms before TOMAIN.
                    if (position == SPLASHAD && type == AdsRepository.AdType.INTERSTITIALAD) {
                        showed = false
                        if (!newUser) {
                            mhandler?.sendEmptyMessage(TOMAIN)
                        }

                    } else if (position == SPLASHAD && type == AdsRepository.AdType.NATIVEAD) {
                        showed = false
                        if (!newUser) {
                            AdsRepository.getInstance(this@SplashActivity)
                                .refreshAd(object : AdsRefrashListenerInterface {
                                    override fun onFailed() {
                                    }

                                    override fun onSuccess() {
                                    }
                                })
                            mhandler?.sendEmptyMessageDelayed(TOMAIN, 1000)
                        }
                    }
                }

                AdLoadListenerInterface.State.SHOWED -> {
                    LogUtils.d("ADS_LOAD_", "-----show----$position")
                    if (position == SPLASHAD) {
                        showed = true
                        // Clearing every pending message also drops the 6-second timeout. From
                        // here only an ad close can move the user on.
                        mhandler?.removeCallbacksAndMessages(null)
                    }

                }
                AdLoadListenerInterface.State.FAILED -> {
                    LogUtils.d("ADS_LOAD_", "-----failed----$position")

                }
                AdLoadListenerInterface.State.NONE -> {
                    LogUtils.d("ADS_LOAD_", "-----NONE----$position")
                }
                else -> {}
            }
        }

    }

    /**
     * Handler message codes; their values only need to differ from each other.
     */
    private val TOMAIN = 32
    private val FINISH = 33
    private val TOMAINFORTIMEOUT = 34
    private val mhandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == TOMAIN) {
                // Clearing the queue first drops the pending timeout and any duplicate TOMAIN, so
                // one navigation happens.
                removeCallbacksAndMessages(null)
                // If showed is still true and the user is not new, the message does nothing. The
                // later ad close sends TOMAIN again.
                if (!showed && !newUser) {
                    App.splashAdBlock = true
                    finish()
                    val settings = MMKV.mmkvWithID("vpn_settings")
                    val mainPage = Intent(this@SplashActivity, MainActivity::class.java)
                    // The auto_connect extra is added only when the stored allow_auto_connect flag
                    // is true; a missing value counts as false.
                    if (settings.decodeBool("allow_auto_connect", false)) {
                        mainPage.putExtra("auto_connect", true)
                    }
                    startActivityForResult(mainPage, 26)
                } else {
                    if (newUser && !App.privacyBlock) {
                        val privacyIntent = Intent(this@SplashActivity, PrivacyActivity::class.java)
                        startActivityForResult(privacyIntent, 26)
                    }
                }
            } else if (msg.what == TOMAINFORTIMEOUT) {
                // Unlike TOMAIN, the timeout ignores showed. Once an ad has shown, SHOWED will
                // already have removed this message.
                removeCallbacksAndMessages(null)
                // Blocks any splash ad that loads after the timeout.
                App.splashAdBlock = true
                if (!newUser) {
                    finish()
                    val settings = MMKV.mmkvWithID("vpn_settings")
                    val mainPage = Intent(this@SplashActivity, MainActivity::class.java)
                    if (settings.decodeBool("allow_auto_connect", false)) {
                        mainPage.putExtra("auto_connect", true)
                    }
                    startActivityForResult(mainPage, 26)
                } else {
                    if (newUser && !App.privacyBlock) {
                        val privacyIntent = Intent(this@SplashActivity, PrivacyActivity::class.java)
                        // Launched with startActivity, so this launch gets the random slide-in
                        // transition from the override below.
                        startActivity(privacyIntent)
                    }
                }
            } else if (msg.what == FINISH) {
                finish()
            }
        }
    }

    companion object {
        const val SPLASH_BROADCAST = "fast_splash_broadcast"
        const val SPLASH_CLOSE = "fast_splash_close"
    }

    var slideInAnims = intArrayOf(
        R.anim.slide_up,
        R.anim.slide_down,
        R.anim.slide_left,
        R.anim.slide_right
    )
    /**
     * Math.random() is in [0, 1), so animIndex is always 0, 1 or 2.
     */
    var animIndex = (Math.random() * 3).toInt()


    /**
     * The transition uses animIndex, which is chosen once per activity instance. A random
     * slide_up, slide_down or slide_left enters while the old screen uses slide_no.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(slideInAnims[animIndex], R.anim.slide_no)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // App.firstRun is set true again in onStart and onResume. The flag reads true whenever
        // this screen is started or resumed.
        App.firstRun = true
        // Resetting the block lets a splash ad show for this new splash instance.
        App.splashAdBlock = false
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_splash)
        msgReceiver = MsgReceiver()
        val filter = IntentFilter()
        filter.addAction(SPLASH_BROADCAST)
        filter.addAction("fast_ad_activity_close")
        // Not exported, so only broadcasts from this app reach MsgReceiver.
        ContextCompat.registerReceiver(this, msgReceiver!!, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        findViewById<RenderingView>(R.id.iv_message).setImageBitmap(
            BitmapFactory.decodeResource(
                resources,
                R.drawable.ic_splash_tips
            )
        )
        splashModel.loadAd()
        AdsStatus.addStateListener(adloadListener)
        syncSubStatus()
        upDateInfo()
        // Both results are ignored here. Navigation depends only on ad events and the timers.
        splashModel.initAppConfig(object : onInitAppConfigFinish {
            override fun onFinish(status: onInitAppConfigFinish.STATUS) {
                when (status) {
                    onInitAppConfigFinish.STATUS.SUCCESS -> {

                    }
                    onInitAppConfigFinish.STATUS.ERROR -> {

                    }
                }
            }

        })
        // Fallback when no ad shows: after 6000 ms the timeout handler leaves the splash screen.
        mhandler?.sendEmptyMessageDelayed(TOMAINFORTIMEOUT, 6000)

        val settings = MMKV.mmkvWithID("vpn_settings")
        // When the stored ad_can_show flag is false, the animation stops at 1 s and TOMAIN is sent
        // at 2 s, well before the 6 s timeout.
        if (!settings.decodeBool("ad_can_show", true)) {
            findViewById<RenderingView>(R.id.iv_message)?.postDelayed(object : Runnable {
                override fun run() {
                    findViewById<RenderingView>(R.id.iv_message)?.endAnimation()
                }
            }, 1 * 1000)
            findViewById<RenderingView>(R.id.iv_message)?.postDelayed(object : Runnable {
                override fun run() {
                    mhandler?.sendEmptyMessage(TOMAIN)
                }
            }, 1 * 2000)
        }
        // If splash ads are already cached in Data, the show starts now instead of waiting for a
        // LOADED state.
        if (!Data.adListSplashIn.isEmpty() || !Data.adMapSplash.isEmpty()) {
            showSplashAd()
        }


    }

    /**
     * Both steps are posted to the view, so they run on the main thread. The animation ends at 500
     * ms, and the interstitial is requested at 1000 ms.
     */
    private fun showSplashAd() {
        findViewById<RenderingView>(R.id.iv_message)?.postDelayed(object : Runnable {
            override fun run() {
                findViewById<RenderingView>(R.id.iv_message)?.endAnimation()
            }
        }, 1 * 500)
        findViewById<RenderingView>(R.id.iv_message)?.postDelayed(object : Runnable {
            override fun run() {
                splashModel.showAd(SPLASHAD, AdsRepository.AdType.INTERSTITIALAD)
            }
        }, 1 * 1000)
    }

    override fun onResume() {
        super.onResume()
        App.firstRun = true
    }

    override fun onStart() {
        super.onStart()
        App.firstRun = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters everything that onCreate registered. Setting splashAdBlock keeps a later
        // LOADED state from showing an ad on a destroyed screen.
        EventBus.getDefault().unregister(this)
        AdsStatus.removeStateListener(adloadListener)
        try {
            msgReceiver?.let {
                unregisterReceiver(it)
            }
            // Drops any pending TOMAIN or timeout so the handler cannot finish or navigate after
            // destruction.
            mhandler?.removeCallbacksAndMessages(null)
            App.splashAdBlock = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Sends an app-wide broadcast with check_type 0. Any receiver of that action, such as the main
     * page, rechecks the user's subscription.
     */
    private fun syncSubStatus() {
        val mainPageRefreshVip = Intent("check_user_sub_status_broadcast")
        mainPageRefreshVip.putExtra("check_type", 0)
        sendBroadcast(mainPageRefreshVip)
    }

    private fun upDateInfo() {
        splashModel.uploadInfo()

    }

    // Called when a MessageEvent is posted.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdCloseMessage(messageEvent: MessageEvent) {
        // Only events that carry true for the AdActivity class count as an ad close. That case
        // clears showed and triggers navigation on the main thread.
        if (messageEvent.getBooleanMessage(AdActivity::class.java)) {
            showed = false
            mhandler?.sendEmptyMessage(TOMAIN)

        }
    }


    /**
     * Inner class, so it can reach this activity's finish and mhandler.
     */
    inner class MsgReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                SPLASH_BROADCAST -> {
                    val type = intent.getIntExtra("broadcast_type", 0)
                    // Receiving SPLASH_BROADCAST alone does not close the screen. The SPLASH_CLOSE
                    // extra must also be true.
                    if (intent.getBooleanExtra(SPLASH_CLOSE, false)) {
                        finish()
                    }
                }
                "fast_ad_activity_close" -> {
                    // Treated like any other ad close: TOMAIN navigates unless showed is still
                    // true.
                    mhandler?.sendEmptyMessage(TOMAIN)


                }
            }
        }

    }


}
