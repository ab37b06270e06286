package com.fenledex.vpn.api

import com.fenledex.vpn.data.AdsCacheData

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
    )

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
