/*
 * Factory that builds a HomeModel from an Activity plus connect and ads repositories, as
 * CustomViewModelProvider.providerHomeModel supplies them.
 */
package com.fenledex.vpn.viewmodel.factory

import android.app.Activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.fenledex.vpn.repository.AdsRepository4NewType
import com.fenledex.vpn.repository.ConnectRepository
import com.fenledex.vpn.viewmodel.HomeModel

class HomeModelFactory(private val context: Activity,
                       private val connectRepository: ConnectRepository,
                       private val adsRepository: AdsRepository4NewType) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked; every request gets a new HomeModel, cast to T without a
        // check.
        return HomeModel(context, connectRepository,adsRepository) as T
    }
}
