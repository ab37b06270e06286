/*
 * Refreshes ads through the ads repository and, once that succeeds, loads a native ad for the
 * connection report position unless the user is a subscriber; also keeps a connection-time string
 * in the companion object.
 */
package com.fenledex.vpn.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.api.AdsRefrashListenerInterface
import com.fenledex.vpn.repository.AdsRepository
import com.fenledex.vpn.repository.ConfigRepository
import com.fenledex.vpn.repository.ConnectRepository

class ConnectReportModel(
    private val context: Context,
    private val connectRepository: ConnectRepository,
    private val adsRepository: AdsRepository,
    private val configRepository: ConfigRepository
) : ViewModel() {

    companion object {
        /**
         * Held in the companion object, so every instance shares one value.
         */
        var connectTimes: String = "00:00:00"
    }


    fun loadAd() {
        adsRepository.refreshAd(object : AdsRefrashListenerInterface {
            override fun onSuccess() {
                // Subscribers never get the native ad request.
                if (!AdsCacheData.subUser) {
                    adsRepository.resetRequestIndexNa()
                    adsRepository.loadNativeAd(AdsRepository.Position.CONNECTREPORTAD)
                }
            }

            // A failed refresh is ignored, so no native ad loads.
            override fun onFailed() {

            }
        })
    }
}
