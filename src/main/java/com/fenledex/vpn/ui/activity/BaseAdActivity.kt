/*
 * Gives activities one place to react to ad events. Each instance registers itself with AdsStatus
 * and AdsGetConfigStatus in onCreate and unregisters in onDestroy, so callbacks arrive only
 * between those two calls. Incoming states are routed to empty open hooks such as onAdConfigReady
 * or onAdFailed, which subclasses override as needed.
 */
package com.fenledex.vpn.ui.activity

import android.os.Bundle
import com.fenledex.vpn.adapter.AdsGetConfigStatus
import com.fenledex.vpn.adapter.AdsStatus
import com.fenledex.vpn.api.AdLoadListenerInterface
import com.fenledex.vpn.api.AdsConfigListenerInterface
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.utils.Utils

open class BaseAdActivity : BaseActivity(), AdLoadListenerInterface, AdsConfigListenerInterface {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdsStatus.addStateListener(this)
        AdsGetConfigStatus.addStateListener(this)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the two registrations made in onCreate.
        AdsStatus.removeStateListener(this)
        AdsGetConfigStatus.removeStateListener(this)
    }

    /**
     * Only FINISH is forwarded, to onAdConfigReady; other config states are dropped.
     */
    override fun onStateChange(state: AdsConfigListenerInterface.State) {
        when (state) {
            AdsConfigListenerInterface.State.FINISH -> {
                onAdConfigReady()
            }
            else -> {}
        }
    }

    open fun onAdConfigReady() {
    }

    override fun onStateChange(
        state: AdLoadListenerInterface.State, adCachePosition:
        AdsCacheData.AdCachePosition, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource
    ) {
        // Before any hook runs, a failed INTERSTITIAL4DC load is reported to
        // Utils.updateAdFailedTimes with a count of 1; failures in other slots are not recorded
        // here.
        if (state == AdLoadListenerInterface.State.FAILED) {
            if (adCachePosition == AdsCacheData.AdCachePosition.INTERSTITIAL4DC) {
                Utils.updateAdFailedTimes(adCachePosition, 1)
            }
        }
        // States other than the five handled below reach no hook.
        when (state) {
            AdLoadListenerInterface.State.NONE -> {
                onAdNone(adCachePosition, type, adSource)
            }
            AdLoadListenerInterface.State.LOADED -> {
                onAdLoad(adCachePosition, type, adSource)
            }
            AdLoadListenerInterface.State.SHOWED -> {
                onAdShow(adCachePosition, type, adSource)
            }
            AdLoadListenerInterface.State.FAILED -> {
                onAdFailed(adCachePosition, type, adSource)
            }
            AdLoadListenerInterface.State.CLOSE ->{
                onAdClose(adCachePosition, type, adSource)
            }
            else -> {}
        }
    }


    open fun onAdNone(
        adCachePosition: AdsCacheData.AdCachePosition, type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
    }

    /**
     * Called for each LOADED state, with the slot, type and source that loaded.
     */
    open fun onAdLoad(adCachePosition: AdsCacheData.AdCachePosition, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {}

    open fun onAdShow(
        adCachePosition: AdsCacheData.AdCachePosition, type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
    }

    open fun onAdFailed(
        adCachePosition: AdsCacheData.AdCachePosition, type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
    }

    open fun onAdClose(
        adCachePosition: AdsCacheData.AdCachePosition, type:
        AdsCacheData.AdType, adSource: AdsCacheData.AdSource
    ) {
    }
}
