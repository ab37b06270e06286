/*
 * ViewModel that keeps its context, connect repository and ads repository; its companion object
 * declares nothing, so it holds no shared state.
 */
package com.fenledex.vpn.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.fenledex.vpn.repository.AdsRepository4NewType
import com.fenledex.vpn.repository.ConnectRepository

class ConnectReportsModel(private val context: Context, private val connectRepository: ConnectRepository,
                          private val adsRepository: AdsRepository4NewType) : ViewModel() {

      companion object {

      }
}
