/*
 * ViewModel holding the context and the connect, ads and config repositories it is built with.
 */
package com.fenledex.vpn.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.fenledex.vpn.repository.AdsRepository4NewType
import com.fenledex.vpn.repository.ConfigRepository
import com.fenledex.vpn.repository.ConnectRepository

class ChooseModel(private val context: Context,
                  private val connectRepository: ConnectRepository,
                  private val adsRepository: AdsRepository4NewType,
                  private val configRepository: ConfigRepository) : ViewModel() {

    companion object {
        /**
         * Companion var: one value is shared by every instance, and it is separate from
         * LocalModel's field of the same name.
         */
        var connectTimes: String = "00:00:00"

    }


}
