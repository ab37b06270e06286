/*
 * Builds ViewModel factories for the home, splash and choose screens. Each call fetches
 * repositories from RepositoryProvider, passes the given Activity through as the factory's
 * context, and returns the factory for use with a ViewModelProvider.
 */
package com.fenledex.vpn.viewmodel

import android.app.Activity

import com.fenledex.vpn.App
import com.fenledex.vpn.data.RepositoryProvider
import com.fenledex.vpn.viewmodel.factory.ChooseModelFactory
import com.fenledex.vpn.viewmodel.factory.HomeModelFactory
import com.fenledex.vpn.viewmodel.factory.SplashModelFactory

object CustomViewModelProvider {

    fun providerHomeModel(context: Activity): HomeModelFactory {
        val connectInfoRepository = RepositoryProvider.providerConnectInfoRepository()
        // Repositories receive App.applicationContext, not the Activity; only the factory and its
        // model get the Activity.
        val adsRepo = RepositoryProvider.providerAdsRepository(App.applicationContext)
        // No config repository here: HomeModelFactory takes only connect and ads repositories.
        return HomeModelFactory(context, connectInfoRepository,adsRepo)
    }


    fun providerSplashModel(context: Activity): SplashModelFactory {
        val connectInfoRepository = RepositoryProvider.providerConnectInfoRepository()
        val adsRepo = RepositoryProvider.providerAdsRepository(App.applicationContext)
        val configRepository = RepositoryProvider.providerConfigRepository(App.applicationContext)
        return SplashModelFactory(context, connectInfoRepository,
            adsRepo,
            configRepository)
    }

    /**
     * Same inputs as the splash factory; each call builds a new factory.
     */
    fun providerChooseModel(context: Activity): ChooseModelFactory {
        val connectInfoRepository = RepositoryProvider.providerConnectInfoRepository()
        val adsRepo = RepositoryProvider.providerAdsRepository(App.applicationContext)
        val configRepository = RepositoryProvider.providerConfigRepository(App.applicationContext)
        return ChooseModelFactory(context, connectInfoRepository,
            adsRepo,
            configRepository)
    }


}
