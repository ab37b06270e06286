/*
 * Builds a GET URL that reports an ad event for this device, then hands it to the shared Volley
 * request queue when the task is run. The URL carries the device id, the ad id, the app name with
 * a version suffix, the button and close styles, and the event type. Success and error callbacks
 * only write to the log.
 */
package com.fenledex.vpn.repository

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.fenledex.vpn.R
import com.fenledex.vpn.utils.GetAndroidUniqueMark
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.utils.SingleVolleyRequestQueue

internal class AdStatusLogTask(private val repository: AdsRepository, private val adsId: String,
                      private val adButtonStyle: Int, private val adCloseStyle: Int, private val type: Int):Runnable{
    override fun run() {
        // Reads the device id from the repository's context each time the task runs.
        val uniqueId = GetAndroidUniqueMark.getUniqueId(repository.context);
        val url = "https://hhvpn.example/app/adLog/add?appId=10003&deviceId=" + uniqueId +
                "&adsId=" + adsId + "&versionName=" + repository.context.getString(R.string.app_name_for_data) + "/1.0.9" +
                "&adButtonStatus=" + adButtonStyle + "&closeButtonStatus=" + adCloseStyle +
                "&eventType=" + type

        LogUtils.d("upDateAdStatus_connect", url)

        val stringRequest = StringRequest(
                Request.Method.GET,
                url,
                object : Response.Listener<String> {
                    override fun onResponse(response: String?) {
                        // Logs the event type next to the body so that log lines from separate
                        // reports can be told apart.
                        LogUtils.d("upDateAdStatus_connect", response + "------" + type)
                    }
                }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                LogUtils.d("upDateAdStatus_connect", "----" + error);
            }
        }
        )

        // Volley sends the request asynchronously, so run() returns before any response arrives.
        SingleVolleyRequestQueue.getInstance(repository.context).addToRequestQueue(stringRequest);
    }

}
