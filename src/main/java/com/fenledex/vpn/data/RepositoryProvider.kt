/*
 * Gives the screens their repositories: ads and config come from those classes' getInstance with a
 * context, and the connect repository is created here on first use.
 */
package com.fenledex.vpn.data

import android.content.Context
import com.fenledex.vpn.repository.AdsRepository4NewType
import com.fenledex.vpn.repository.ConfigRepository
import com.fenledex.vpn.repository.ConnectRepository

/**
 * Each accessor returns its repository's shared instance, so every caller gets the same object.
 */
object RepositoryProvider {
    /**
     * lazy builds it on the first call and returns that same object afterwards.
     */
    private val connectRepository by lazy { ConnectRepository() }

    fun providerAdsRepository(context: Context): AdsRepository4NewType {
        return AdsRepository4NewType.getInstance(context)
    }

    fun providerConfigRepository(context: Context): ConfigRepository {
        return ConfigRepository.getInstance(context)
    }

    fun providerConnectInfoRepository(): ConnectRepository {
        return connectRepository
    }
}
