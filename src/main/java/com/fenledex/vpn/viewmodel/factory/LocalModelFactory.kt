/*
 * Factory that lets ViewModelProvider create a LocalModel with its context and its connect, ads
 * and config repositories.
 */
package com.fenledex.vpn.viewmodel.factory

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.fenledex.vpn.repository.AdsRepository4NewType
import com.fenledex.vpn.repository.ConfigRepository
import com.fenledex.vpn.repository.ConnectRepository
import com.fenledex.vpn.viewmodel.LocalModel

class LocalModelFactory(private val context: Context,
                        private val connectRepository: ConnectRepository,
                        private val adsRepository: AdsRepository4NewType,
                        private val configRepository: ConfigRepository) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the provider calls this only when its store lacks a model for the
        // key, so instances are reused from the store.
        return LocalModel(context, connectRepository, adsRepository, configRepository) as T
    }
}
