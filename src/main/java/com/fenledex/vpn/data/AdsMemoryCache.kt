package com.fenledex.vpn.data

import com.fenledex.vpn.dao.MyBannerAd
import com.fenledex.vpn.dao.MyInterstitialAd
import com.fenledex.vpn.dao.MyNativeAd
import java.util.concurrent.ConcurrentHashMap

/**
 * One cached ad per slot. Loads and ad callbacks can run on different threads, hence the
 * concurrent map.
 */
object AdsMemoryCache {
    /**
     * Exactly one of the three ads is set, by the generateValue overload that built it.
     */
    class Value(
        val myBannerAd: MyBannerAd?,
        val mMyInterstitialAd: MyInterstitialAd?,
        val mMyNativeAD: MyNativeAd?,
        val time: Long
    )

    private val cache = ConcurrentHashMap<AdsCacheData.AdCachePosition, Value>()

    fun get(position: AdsCacheData.AdCachePosition): Value? = cache[position]

    fun wasExist(position: AdsCacheData.AdCachePosition): Boolean = cache.containsKey(position)

    fun put(position: AdsCacheData.AdCachePosition, value: Value) {
        cache[position] = value
    }

    fun remove(position: AdsCacheData.AdCachePosition) {
        cache.remove(position)
    }

    fun generateValue(ad: MyBannerAd, time: Long) = Value(ad, null, null, time)

    fun generateValue(ad: MyInterstitialAd, time: Long) = Value(null, ad, null, time)

    fun generateValue(ad: MyNativeAd, time: Long) = Value(null, null, ad, time)
}
