/*
 * Factory that lets ViewModelProvider construct a ConnectReportsModel from the stored context and
 * two repositories.
 */
package com.fenledex.vpn.viewmodel.factory

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.fenledex.vpn.repository.AdsRepository4NewType
import com.fenledex.vpn.repository.ConnectRepository
import com.fenledex.vpn.viewmodel.ConnectReportsModel

class ConnectReportModelFactory(private val context: Context,
                                private val connectRepository: ConnectRepository,
                                private val adsRepository: AdsRepository4NewType) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Returns a new ConnectReportsModel whatever modelClass is requested; because the cast is
        // unchecked, a mismatch surfaces later as ClassCastException.
        return ConnectReportsModel(context, connectRepository, adsRepository) as T
    }
}
