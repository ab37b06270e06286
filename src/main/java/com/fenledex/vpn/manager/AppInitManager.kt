/*
 * Runs app-wide startup through one process-wide instance built from the first context it is
 * given. initConfig records the first-launch time and loads the stored ad impression and click
 * counts into AdsCacheData, then starts Adjust and the mobile ads SDK. The first ad refresh runs
 * only after the ads SDK and its request configuration are set. initRemoteConfig fetches remote
 * values and, on success, stores the filter-flow flag and ad type in AppConfiguration. The
 * remaining helpers colour the status bar from the stored dark-mode setting and register a silent
 * notification channel.
 */
package com.fenledex.vpn.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.fenledex.vpn.App
import com.fenledex.vpn.R
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.repository.AdsRepository4NewType
import com.fenledex.vpn.utils.AppConfiguration
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.utils.StatusBarUtil
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.tencent.mmkv.MMKV
import java.util.Arrays
import java.util.Calendar

@SuppressLint("StaticFieldLeak")
class AppInitManager(private val context: Context) {
    companion object {

        @Volatile
        private var instance: AppInitManager? = null

        /**
         * Only the first call's context is kept, and later calls ignore their argument. The second
         * null check inside the lock stops two threads that both saw null from each creating an
         * instance.
         */
        fun getInstance(context: Context): AppInitManager {
            return instance ?: synchronized(this) {
                instance ?: AppInitManager(
                    context
                ).also {
                    instance = it
                }
            }
        }
    }

    /**
     * These handles are assigned only in initRemoteConfig, so reading them before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var firebaseRemoteConfig: FirebaseRemoteConfig
    private lateinit var configSettings: FirebaseRemoteConfigSettings

    fun setToolBarColor(activity: Activity, nightColor: Int, lightColor: Int) {
        val mmkv = MMKV.mmkvWithID("vpn_settings")
        // A stored value of 2 selects nightColor. Any other value, including the default 1 when
        // nothing is stored, selects lightColor.
        val type = mmkv.decodeInt("dark_mode", 1)
        try {
            if (type == 2) {
                activity.window.statusBarColor = activity.resources.getColor(nightColor)
                // Both branches pass the same mode to StatusBarUtil, so only the colour differs.
                StatusBarUtil.setStatusBarDarkMode(activity, 3)
            } else {
                activity.window.statusBarColor = activity.resources.getColor(lightColor)
                StatusBarUtil.setStatusBarDarkMode(activity, 3)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun createNotificationChannel(context: Context) {
        try {
            // Notification channels exist only from API 26, so on older devices this method does
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val CHANNEL_ID = "COM.FASTVPN.TOOLS.HHTEC.INFO"
                val name: CharSequence = "Hello VPN"
                // Minimum importance, with no lights, badge or sound and secret lockscreen
                // visibility, keeps anything posted to this channel as unobtrusive as possible.
                val importance = NotificationManager.IMPORTANCE_MIN
                val channel = NotificationChannel(CHANNEL_ID, name, importance)
                channel.enableLights(false)
                channel.setShowBadge(false)
                channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
                channel.setSound(null, null)
                val manager = context.getSystemService(NotificationManager::class.java)
                manager.createNotificationChannel(channel)
            }
        } catch (e: Exception) {
        }
    }


    fun initConfig(application: App) {
        val mmkv = MMKV.mmkvWithID("vpn_settings")
        val calendar: Calendar = Calendar.getInstance()
        val currentTimeMillis: Long = calendar.timeInMillis
        // A value of 0 means no time has been saved yet, so only the first launch writes the
        // current time. Later launches read a nonzero value and keep the original time.
        val lastTimeMillis = mmkv.decodeLong("save_time_in_millis", 0)
        if (lastTimeMillis == 0L) {
            mmkv.encode("save_time_in_millis", currentTimeMillis)
        }

        // Both counters default to 0 when they have never been stored.
        val showCount = mmkv.decodeInt("ad_impress_times", 0)
        val clickCount = mmkv.decodeInt("ad_click_times", 0)
        AdsCacheData.adImpressTimes = showCount
        AdsCacheData.adClickTimes = clickCount

        initAdjust(application)
        initAd()
    }


    private fun initAdjust(application: App) {
        val appToken = application.getString(R.string.adjust_app_id)
        val config = AdjustConfig(application, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION)
        // Adjust reports to the production environment even though its log level is set to debug.
        config.setLogLevel(LogLevel.DEBUG)
        Adjust.onCreate(config)
        // Adjust needs resume and pause events from each activity, and these callbacks forward
        // them.
        application.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }

    fun initRemoteConfig(activity: Activity) {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // With a one-hour minimum interval, fetches made within 3600 seconds of the last fetch
        // reuse the cached values.
        configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        // Because the listener is bound to the activity, it is removed when that activity stops.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(
            activity
        ) { task ->
            LogUtils.d("REMOTE_CONFIG", "SUCCESS")
            if (task.isSuccessful) {
                // The result is true when freshly fetched values were activated by this call.
                val updated = task.result
                Log.d("TAG", "Config params updated: $updated")
                val adIpIsNative: String = firebaseRemoteConfig.getString("ADIPisNative")
                // The remote number is read as a double and truncated, so 2.7 becomes ad type 2.
                val adType: Int = firebaseRemoteConfig.getDouble("ADType_Android").toInt()
                LogUtils.d("REMOTE_CONFIG", "SUCCESS--$adType")
                // Only the exact string "0" turns filter flow off; any other value turns it on.
                if ("0" == adIpIsNative) {
                    AppConfiguration.putFilterFlow(false)
                } else {
                    AppConfiguration.putFilterFlow(true)
                }
                AppConfiguration.putADType(adType)
            }
        }
    }


    private fun initAd() {
        MobileAds.initialize(App.applicationContext)
        val configuration = RequestConfiguration.Builder()
            .setTestDeviceIds(Arrays.asList("5B46A5452D718A367363648878004841")).build()
        MobileAds.setRequestConfiguration(configuration)
        // This refresh runs after MobileAds.setRequestConfiguration, so the first ad request
        // already uses the test-device configuration.
        AdsRepository4NewType.getInstance(context).refreshAd()
    }


    /**
     * Adjust activity lifecycle callbacks
     */
    private class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        /**
         * Resume and pause are the only lifecycle events forwarded, and each resume or pause of
         * any activity reaches Adjust.
         */
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }
    }
}
