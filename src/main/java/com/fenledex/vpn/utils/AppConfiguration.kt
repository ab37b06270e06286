package com.fenledex.vpn.utils

import android.content.Context
import com.fenledex.vpn.data.AdsCacheData
import com.tencent.mmkv.MMKV

/**
 * Settings and server answers the app keeps between runs, in MMKV "app_configuration". A text
 * that was never stored reads as "NULL".
 */
object AppConfiguration {

    private val store: MMKV
        get() = MMKV.mmkvWithID("app_configuration")

    /** True until the user has accepted the privacy terms. */
    var isNewUser: Boolean
        get() = store.decodeBool("is_new_user", true)
        set(value) {
            store.encode("is_new_user", value)
        }

    fun getIsNewUser(): Boolean = isNewUser

    fun putConfigJson(json: String?) {
        store.encode("config_json", json)
    }

    fun putAdsInfoJson(context: Context, json: String?) {
        store.encode("ads_info_json", json)
    }

    fun putPeersInfoJson(context: Context?, json: String?) {
        store.encode("peers_info_json", json)
    }

    fun getPeersInfoJson(context: Context): String = store.decodeString("peers_info_json", "NULL")

    /** "true" or "false" as SubBaseActivity stored it, or "NULL". */
    fun getSubStatus(context: Context): String = store.decodeString("sub_status", "NULL")

    fun putSubStatus(context: Context, status: String) {
        store.encode("sub_status", status)
    }

    fun cleanSubStatus(context: Context) {
        store.encode("sub_status", null as String?)
    }

    /** Whether the report screen still offers the rating card. */
    fun getShowRate(): Boolean = store.decodeBool("show_rate", true)

    fun putShowRate(show: Boolean) {
        store.encode("show_rate", show)
    }

    fun putFilterFlow(filter: Boolean) {
        store.encode("filter_flow", filter)
    }

    fun putADType(type: Int) {
        store.encode("ad_type", type)
    }

    /** The server clock minus the local clock, in ms; used for the token's time stamp. */
    @JvmStatic
    fun putDifferenceT(difference: Long) {
        AdsCacheData.differenceT = difference
    }
}
