package com.fenledex.vpn

import java.security.Security
import org.strongswan.android.security.LocalCertificateKeyStoreProvider
import android.app.Application
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.fenledex.vpn.utils.ConnectTimerReceiver
import com.fenledex.vpn.ads.OpenAdsManager
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.fbads.AudienceNetworkInitializeHelper
import com.fenledex.vpn.manager.AppInitManager
import com.fenledex.vpn.utils.AppConfiguration
import com.fenledex.vpn.utils.GetSomeUniqueKeys
import com.fenledex.vpn.utils.GlobalContent
import com.tencent.mmkv.MMKV

/**
 * The Application: the state the screens share, and the start-up of stores, ads and analytics.
 */
class App : Application() {

    companion object {
        lateinit var applicationContext: Context

        @JvmField
        var connection_status = GlobalContent.ConnectStatus.DISCONNECTED

        /** Protocol: 0 auto, 1 UDP, 3 TCP (OpenVPN), 4 IKEv2. */
        @JvmField
        var agreement = 0

        @JvmField
        var device_id: String? = null

        @JvmField
        var firstRun = true

        @JvmField
        var privacyBlock = false

        @JvmField
        var splashAdBlock = false

        @JvmField
        var switchNightMode = false

        /** In auto mode, whether OpenVPN's states are the ones followed. */
        @JvmField
        var autoStatusIsOp = true

        @JvmField
        var vpnProcessIsStart = false

        @JvmField
        var stopWg = false

        @JvmField
        var nowPosition: AdsCacheData.Position? = null
    }

    override fun onCreate() {
        super.onCreate()
        App.applicationContext = this
        MMKV.initialize(this)
        // the strongSwan certificate store that MainActivity writes the bundled CA into
        Security.addProvider(LocalCertificateKeyStoreProvider())
        AdsCacheData.subUser = AppConfiguration.getSubStatus(this) == "true"
        device_id = GetSomeUniqueKeys.getUniqueId(this)
        AudienceNetworkInitializeHelper.initialize(this)
        val initManager = AppInitManager.getInstance(this)
        initManager.createNotificationChannel(this)
        initManager.initConfig(this)
        OpenAdsManager(this)
        // the connection timer that HomeModel starts and stops by broadcast
        ContextCompat.registerReceiver(this, ConnectTimerReceiver(),
            IntentFilter("update_connect_info_broadcast").apply { addAction("connect_stop") },
            ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
