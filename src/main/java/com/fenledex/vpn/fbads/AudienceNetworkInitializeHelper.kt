/*
 * Initializes the Audience Network ads SDK only when it reports it is not yet initialized,
 * switching on the SDK debugger and test mode only for the "beta" build type. A new helper
 * instance is passed as the init listener, so the SDK's result message is logged under the
 * "FBAudienceNetwork" tag once setup finishes.
 */
package com.fenledex.vpn.fbads

import android.content.Context
import android.util.Log
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.fenledex.vpn.BuildConfig

class AudienceNetworkInitializeHelper : AudienceNetworkAds.InitListener {

    override fun onInitialized(result: AudienceNetworkAds.InitResult) {
        Log.d("FBAudienceNetwork", result.message)
    }

     companion object {

         @JvmStatic
         fun initialize(context: Context) {
             if (!AudienceNetworkAds.isInitialized(context)) {
                 if (BuildConfig.BUILD_TYPE == "beta") {
                     AdSettings.turnOnSDKDebugger(context)
                     AdSettings.setTestMode(true)
                 }

                 AudienceNetworkAds.buildInitSettings(context)
                     .withInitListener(AudienceNetworkInitializeHelper())
                     .initialize()
             }
         }
     }
}
