/*
 * Checks the storage and network layer beneath the screens. The stored subscription status sets
 * the ad-free flag when the application is created. The ad-config fetch reports its states on the
 * main thread. The install upload sends the same device id as the request header and then stores a
 * done flag. A refused cached token or an unreachable geo-IP service calls onFailed.
 */
package com.fenledex.vpn

import android.os.Looper
import com.fenledex.vpn.adapter.AdsGetConfigStatus
import com.fenledex.vpn.api.AdsConfigListenerInterface
import com.fenledex.vpn.api.LocalInfoListenerInterface
import com.fenledex.vpn.api.TKInfoListenerInterface
import com.fenledex.vpn.dao.LocalInfo
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.repository.ConfigRepository
import com.fenledex.vpn.utils.ACache
import com.fenledex.vpn.utils.AppConfiguration
import com.fenledex.vpn.utils.GetAndroidUniqueMark
import com.fenledex.vpn.utils.GetSomeUniqueKeys
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The stores, the status dispatchers and the repositories that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    /**
     * Read on each access, so each job gets the application of its own run.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    @Test
    fun storedSubscriptionDecidesAtStartWhetherTheUserSeesAds() {
        // Relies on each job starting with no stored status.
        assertFalse("no stored status: a free user", AdsCacheData.subUser)
        AppConfiguration.putSubStatus(app, "true")
        // onCreate is run again by hand so the application re-reads the stored status.
        app.onCreate()
        assertTrue(AdsCacheData.subUser)
        AppConfiguration.cleanSubStatus(app)
        app.onCreate()
        assertFalse(AdsCacheData.subUser)
    }

    @Test
    fun adConfigFetchedOnAWorkerIsAnnouncedOnTheMainThread() {
        AppRobot.device()
        val states = ArrayList<Pair<AdsConfigListenerInterface.State, Boolean>>()
        AdsGetConfigStatus.addStateListener(object : AdsConfigListenerInterface {
            override fun onStateChange(state: AdsConfigListenerInterface.State) {
                // Records, together with each state, whether the listener ran on the main looper.
                states.add(state to (Looper.myLooper() == Looper.getMainLooper()))
            }
        })
        ConfigRepository.getInstance(app).getAdsConfig()
        AppRobot.runUntil(what = "ad config") { states.isNotEmpty() }
        assertTrue(states.any { it.first == AdsConfigListenerInterface.State.SUCCESS })
        // Every recorded state must have been delivered on the main thread, not just the success.
        assertTrue("delivered on the main thread", states.all { it.second })
    }

    @Test
    fun theInstallUploadCarriesTheOneDeviceId() {
        AppRobot.device()
        val id = GetSomeUniqueKeys.getUniqueId(app)
        // Both id helpers and the request header must agree on the same id.
        assertEquals(id, GetAndroidUniqueMark.getUniqueId(app))
        assertEquals(id, GetSomeUniqueKeys.getHead()["deviceId"])
        ConfigRepository.getInstance(app).updateIds()
        AppRobot.runUntil(what = "install upload") { AppRobot.records("install").any { it["deviceId"] == id } }
        // After the upload, the stored upload flag must turn true.
        AppRobot.runUntil(what = "upload remembered") { MMKV.defaultMMKV().decodeBool("vpn_upload_tag", false) }
    }

    @Test
    fun aRefusedTokenOrAnUnreachableGeoIpServiceSaysFailed() {
        AppRobot.device()
        var failed = 0
        // A cached token whose status is 500 is placed in the cache for one hour.
        ACache.get(app).put("fast_token_saved", """{"status":500}""", 3600)
        ConfigRepository.getInstance(app).getToken(object : TKInfoListenerInterface {
            override fun onSuccess() {}
            override fun onFailed() { failed++ }
        })
        // The failure is counted without waiting, so getToken reports it before it returns.
        assertEquals(1, failed)
        // all HTTP through a closed port, as with no route to the service
        System.setProperty("http.proxyHost", "127.0.0.1")
        // The proxy port is set to a port where nothing listens, so the geo-IP request cannot
        // connect.
        System.setProperty("http.proxyPort", "9")
        System.setProperty("http.nonProxyHosts", "")
        try {
            ConfigRepository.getInstance(app).getLocalInfo("", object : LocalInfoListenerInterface {
                override fun onSuccess(localInfo: LocalInfo) {}
                override fun onFailed() { failed++ }
            })
            // Two failures: the token failure counted above, then this one.
            AppRobot.runUntil(what = "geo-IP failure") { failed == 2 }
        } finally {
            // Cleared in finally so later jobs in the same JVM do not inherit the proxy.
            listOf("http.proxyHost", "http.proxyPort", "http.nonProxyHosts").forEach { System.clearProperty(it) }
        }
    }
}
