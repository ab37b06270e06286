/*
 * Base fragment that registers itself with AdsStatus and AdsGetConfigStatus from onCreate until
 * onDestroy. It turns their state callbacks into empty hooks that subclasses can override. An
 * ad-config FINISH state calls onAdConfigReady, and each ad-load state calls the matching onAd*
 * hook with the ad position, type and source passed through unchanged. Subclasses override only
 * the hooks they need.
 */
package com.fenledex.vpn.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenledex.vpn.adapter.AdsGetConfigStatus
import com.fenledex.vpn.adapter.AdsStatus
import com.fenledex.vpn.api.AdLoadListenerInterface
import com.fenledex.vpn.api.AdsConfigListenerInterface
import com.fenledex.vpn.data.AdsCacheData

open class BaseFragment:Fragment(),AdLoadListenerInterface, AdsConfigListenerInterface {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Uses Fragment's default behaviour, so no layout is inflated here; subclasses that show a
        // view supply their own.
        return super.onCreateView(inflater, container, savedInstanceState)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the removals in onDestroy, so the fragment receives callbacks only while it
        // is created, which is not tied to its view being present.
        AdsStatus.addStateListener(this)
        AdsGetConfigStatus.addStateListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AdsStatus.removeStateListener(this)
        AdsGetConfigStatus.removeStateListener(this)
    }

    open fun onAdConfigReady(){}

    /**
     * Only FINISH is handled; every other config state is ignored.
     */
    override fun onStateChange(state: AdsConfigListenerInterface.State) {
        when(state) {
            AdsConfigListenerInterface.State.FINISH -> onAdConfigReady()
            else -> {}
        }
    }
    fun already(){
        if (isAdded){
            activity
        }
    }

    open fun onAdLoad(adCachePosition: AdsCacheData.AdCachePosition, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {
    }

    open fun onAdShow(adCachePosition: AdsCacheData.AdCachePosition, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {
    }

    open fun onAdFailed(adCachePosition: AdsCacheData.AdCachePosition, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {
    }

    open fun onAdClose(adCachePosition: AdsCacheData.AdCachePosition, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {
    }

    open fun onAdNone(adCachePosition: AdsCacheData.AdCachePosition, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {
    }

    override fun onStateChange(state: AdLoadListenerInterface.State, adCachePosition: AdsCacheData.AdCachePosition, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {

        // Each ad-load state goes to one hook with the same three arguments, and the else branch
        // does nothing for any state not listed.
        when(state) {
            AdLoadListenerInterface.State.LOADED -> {
                onAdLoad(adCachePosition, type, adSource)
            }
            AdLoadListenerInterface.State.SHOWED -> {
                onAdShow(adCachePosition, type, adSource)
            }
            AdLoadListenerInterface.State.FAILED -> {
                onAdFailed(adCachePosition, type, adSource)
            }
            AdLoadListenerInterface.State.CLOSE -> {
                onAdClose(adCachePosition, type, adSource)
            }
            AdLoadListenerInterface.State.NONE -> {
                onAdNone(adCachePosition, type, adSource)
            }else -> {}
        }
    }

}
