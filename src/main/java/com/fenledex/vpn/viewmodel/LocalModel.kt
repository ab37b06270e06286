/*
 * ViewModel holding the context and the connect, ads and config repositories, with a shared
 * connection-time string and a two-callback listener contract.
 */
package com.fenledex.vpn.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.fenledex.vpn.repository.AdsRepository4NewType
import com.fenledex.vpn.repository.ConfigRepository
import com.fenledex.vpn.repository.ConnectRepository

class LocalModel(private val context: Context,
                 private val connectRepository: ConnectRepository,
                 private val adsRepository: AdsRepository4NewType,
                 private val configRepository: ConfigRepository) : ViewModel() {

    companion object {
        var connectTimes: String = "00:00:00"

    }

   /**
    * Nested contract for ad-loading outcomes; implementers supply both a failure callback and a
    * finish callback.
    */
   public interface LoadAdListener {
        fun onFailed()
        fun onfinish()
    }


}
