package com.fenledex.vpn.repository

import android.app.Activity
import android.net.Uri
import com.alibaba.fastjson.JSON
import com.android.volley.Request
import com.android.volley.Response
import com.fenledex.vpn.App
import com.fenledex.vpn.api.onDecodeFileFinish
import com.fenledex.vpn.api.onUpDateConnectStatus
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.utils.AppAPI
import com.fenledex.vpn.utils.GetSomeUniqueKeys
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.utils.SingleVolleyRequestQueue
import com.fenledex.vpn.utils.Utils
import com.fenledex.vpn.utils.XStringRequest
import com.tencent.mmkv.MMKV

/**
 * The backend calls of a connection: the chosen server's config, and the report of how the
 * connection went. The server is the one stored in MMKV "connection_data".
 */
class ConnectRepository {

    /**
     * Fetches the config for protocol type (0 auto, 1 UDP, 3 TCP: OpenVPN from link_op; 4 IKEv2
     * from link_wg). The link is a URL, absolute or relative to AppAPI.API; the type is added as
     * a query parameter. The answer's data.file is Base64 of the AES-encrypted config and is
     * decoded with Utils.decodeSource; data.userName and data.password are the login.
     */
    fun getConnectFile(context: Activity, type: Int, fileStatus: onDecodeFileFinish) {
        val link = MMKV.mmkvWithID("connection_data").decodeString(if (type == 4) "link_wg" else "link_op", "")
        val url = Uri.parse(if (link.startsWith("http")) link else AppAPI.API + link).buildUpon()
            .appendQueryParameter("type", type.toString())
            .build().toString()
        val request = object : XStringRequest(Request.Method.GET, url,
            Response.Listener { response ->
                try {
                    val json = JSON.parseObject(response)
                    if (json.getInteger("status") == 200) {
                        val data = JSON.parseObject(json.getString("data"))
                        val file = Utils.decodeSource(data.getString("file"))
                        if (!file.equals("NULL", ignoreCase = true)) {
                            AdsCacheData.FileUsername = data.getString("userName")
                            AdsCacheData.FilePassword = data.getString("password")
                            fileStatus.onFinish(data.getInteger("proxyType"), file, onDecodeFileFinish.STATUS.SUCCESS)
                            return@Listener
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                fileStatus.onFinish(type, null, onDecodeFileFinish.STATUS.BUSYERROR)
            },
            Response.ErrorListener { error ->
                LogUtils.d("CONNECT_FILE", "error--" + error.message)
                fileStatus.onFinish(type, null, onDecodeFileFinish.STATUS.ERROR)
            }) {
            override fun getHeaders(): MutableMap<String, String> = GetSomeUniqueKeys.getHead()
        }
        SingleVolleyRequestQueue.getInstance(context).addToRequestQueue(request)
    }

    /**
     * Reports a connection result: type 1 connected, 2 disconnected, 3 failed (with the reason).
     * status.upDateFinish() runs when the report has ended, whether it succeeded or not.
     */
    fun upDateConnectStatus(context: Activity, type: Int, failureReason: String, status: onUpDateConnectStatus) {
        val node = MMKV.mmkvWithID("connection_data")
        val url = Uri.parse(AppAPI.API + "app/v2/vpsNode/connectLog").buildUpon()
            .appendQueryParameter("appId", "10003")
            .appendQueryParameter("deviceId", GetSomeUniqueKeys.getUniqueId(context))
            .appendQueryParameter("nodeId", node.decodeString("id", ""))
            .appendQueryParameter("serverId", node.decodeString("server_id", ""))
            .appendQueryParameter("status", type.toString())
            .appendQueryParameter("failureReason", failureReason)
            .appendQueryParameter("agreement", App.agreement.toString())
            .appendQueryParameter("connectTime", AdsCacheData.StringCountDownForReport ?: "")
            .appendQueryParameter("upload", AdsCacheData.upload.toString())
            .appendQueryParameter("download", AdsCacheData.download.toString())
            .build().toString()
        val request = object : XStringRequest(Request.Method.GET, url,
            Response.Listener { response ->
                LogUtils.d("CONNECT_STATUS", response)
                status.upDateFinish()
            },
            Response.ErrorListener { error ->
                LogUtils.d("CONNECT_STATUS", "error--" + error.message)
                status.upDateFinish()
            }) {
            override fun getHeaders(): MutableMap<String, String> = GetSomeUniqueKeys.getHead()
        }
        SingleVolleyRequestQueue.getInstance(context).addToRequestQueue(request)
    }
}
