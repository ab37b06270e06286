package com.fenledex.vpn.api

import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.repository.AdsRepository

/**
 *    des   :广告状态的回调
 */
interface AdLoadListenerInterface {
    /**
     * Each change carries the position, type and source it belongs to.
     */
    fun onStateChange(
        state: State,
        adCachePosition: AdsCacheData.AdCachePosition,
        type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {}

    /**
     * Older form, fed by AdsRepository; a listener overrides the form it uses.
     */
    fun onStateChange(state: State, position: AdsRepository.Position, type: AdsRepository.AdType) {}

    /**
     * NativeAdLoader reports every state except NONE.
     */
    enum class State {
        CLOSE,
        FAILED,
        LOADED,
        SHOWED,
        CLICK,
        NONE
    }
}
