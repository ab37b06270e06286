/*
 * Handles a confirming click on a dialog. It copies the saved connection record from the
 * connection_data_cache MMKV store into connection_data and marks it active. It then refreshes the
 * fragment's notification and views, cancels the shared timeout timer, starts a reconnect through
 * the fragment and closes the dialog.
 */
package com.fenledex.vpn.ui.fragment

import android.view.View

import com.tencent.mmkv.MMKV

import per.goweii.anylayer.DialogLayer
import per.goweii.anylayer.Layer

internal class ConnectConfirmListener(
    val fragment: HomeFragment,
    private val anyLayer: DialogLayer
) : Layer.OnClickListener {
    override fun onClick(layer: Layer, view: View) {
        // Restore the cached connection data as the active one, then reconnect
        val connectInfo = MMKV.mmkvWithID("connection_data")
        // Each field is read from the cache and written back under the same key, so a key absent
        // from the cache is written with MMKV's decode default.
        val connectInfoCache = MMKV.mmkvWithID("connection_data_cache")
        connectInfo.encode("id", connectInfoCache.decodeString("id"))
        connectInfo.encode(
            "index_group",
            connectInfoCache.decodeInt("index_group")
        )
        connectInfo.encode(
            "index_child",
            connectInfoCache.decodeInt("index_child")
        )
        connectInfo.encode("link_op", connectInfoCache.decodeString("link_op"))
        connectInfo.encode("link_wg", connectInfoCache.decodeString("link_wg"))
        connectInfo.encode("city", connectInfoCache.decodeString("city"))
        connectInfo.encode("country", connectInfoCache.decodeString("country"))
        connectInfo.encode("image", connectInfoCache.decodeString("image"))
        connectInfo.encode("service_id", connectInfoCache.decodeString("service_id"))
        connectInfo.encode("ip", connectInfoCache.decodeString("ip"))
        // The active flag is stored as the string "true", not as a boolean, so anything reading it
        // must decode a string.
        connectInfo.encode("active", "true")
        // View work is posted to the main thread and is skipped when the fragment has no activity,
        // but the timer cancel and reconnect below still run.
        fragment.activity?.runOnUiThread {
            fragment.homeModel.updateNotification(fragment.city, "", false)
            fragment.refreshData()
        }
        // Any running timeout timer is stopped before autoConnect starts the new attempt; a null
        // timer is skipped.
        HomeFragment.timeOutTimer?.cancel()
        fragment.autoConnect()
        anyLayer.dismiss()
    }
}
