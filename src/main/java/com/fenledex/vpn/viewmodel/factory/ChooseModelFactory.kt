/*
 * Lets ViewModelProvider build a ChooseModel from the four constructor arguments it stores.
 */
package com.fenledex.vpn.viewmodel.factory

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.fenledex.vpn.repository.AdsRepository4NewType
import com.fenledex.vpn.repository.ConfigRepository
import com.fenledex.vpn.repository.ConnectRepository
import com.fenledex.vpn.viewmodel.ChooseModel

class ChooseModelFactory(private val context: Context,
                         private val connectRepository: ConnectRepository,
                         private val adsRepository: AdsRepository4NewType,
                         private val configRepository: ConfigRepository) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored and the cast to T is unchecked, so a request for another class
        // yields a ChooseModel that fails with ClassCastException where the caller uses it.
        return ChooseModel(context, connectRepository, adsRepository, configRepository) as T
    }
}
