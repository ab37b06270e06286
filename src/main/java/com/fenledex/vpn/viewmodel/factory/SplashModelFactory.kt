/*
 * Factory that builds a SplashModel from an Activity and the connect, ads and config repositories
 * supplied by CustomViewModelProvider.providerSplashModel.
 */
package com.fenledex.vpn.viewmodel.factory

import android.app.Activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.fenledex.vpn.repository.AdsRepository4NewType
import com.fenledex.vpn.repository.ConfigRepository
import com.fenledex.vpn.repository.ConnectRepository
import com.fenledex.vpn.viewmodel.SplashModel

class SplashModelFactory(private val context: Activity,
                         private val connectRepository: ConnectRepository,
                         private val adsRepository: AdsRepository4NewType,
                         private val configRepository: ConfigRepository) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Every request returns a SplashModel cast unchecked to T, so this factory must serve only
        // SplashModel lookups.
        return SplashModel(context, connectRepository, adsRepository, configRepository) as T
    }
}
