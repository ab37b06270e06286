/*
 * Syncs the home screen with the strongSwan VpnStateService state held by the fragment. It updates
 * the view model, the global connection status, the notification, the server-side status report,
 * ads and the fragment's views. CONNECTED starts the connect timer and shows the connect ad,
 * unless the app is on its first run or switching night mode. DISABLED stops the timer and reports
 * either a timeout failure or a normal disconnect. A missing service, or any other state, does
 * nothing.
 */
package com.fenledex.vpn.ui.fragment

import com.fenledex.vpn.App
import com.fenledex.vpn.api.onUpDateConnectStatus
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.utils.GlobalContent
import com.fenledex.vpn.utils.LogUtils

import org.strongswan.android.logic.VpnStateService

internal class StateChangedRunnable(val fragment: HomeFragment) : Runnable {
    override fun run() {
        when (fragment.mServiceSW?.state ?: return) {
            VpnStateService.State.CONNECTED -> {
                if (!App.firstRun && !App.switchNightMode) {
                    // The !! requires timeOutTimer to exist before this state arrives; a null
                    // timer throws NullPointerException.
                    HomeFragment.timeOutTimer!!.cancel()
                    fragment.homeModel.startConnectTimer()
                    fragment.homeModel.setButtonStatus(true)
                    fragment.homeModel.setLoadingViewStatus(false)
                    App.connection_status =
                        GlobalContent.ConnectStatus.CONNECTED
                    fragment.homeModel.onConnectStatus()
                    fragment.homeModel.updateNotification(
                        fragment.city,
                        "",
                        true
                    )
                    // Code 1 reports a connection; the DISABLED branch reports 2 for a normal
                    // disconnect, or 3 with a timeout reason.
                    fragment.homeModel.upDateConnectStatus(1, object :
                        onUpDateConnectStatus {
                        override fun upDateFinish() {
                            LogUtils.d("CONNECT_STATUS", "连接成功")
                        }
                    })
                    // Showing the ad and refreshing touch views, so both run on the UI thread and
                    // are skipped when the fragment has no activity.
                    fragment.activity?.runOnUiThread {
                        fragment.homeModel.showAd(
                            fragment,
                            AdsCacheData.Position.CONNECTAD, true
                        )
                        fragment.refreshData()
                    }
                    fragment.homeModel.loadAd(AdsCacheData.AdCachePosition.NATIVE4C)

                }


            }

            VpnStateService.State.DISABLED -> {
                if (App.firstRun) {
                    return
                }
                LogUtils.d("SW_STATUS", "断开")
                HomeFragment.timeOutTimer!!.cancel()
                fragment.homeModel.vpnProcessIsStart(false)
                fragment.homeModel.setLoadingViewStatus(false)
                // The global status and its callback change only when App.agreement is 4, but the
                // button, notification and timer below are reset in every case.
                if (App.agreement == 4) {
                    App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                    fragment.homeModel.onConnectStatus()
                }
                fragment.homeModel.setButtonStatus(true)
                fragment.homeModel.updateNotification(
                    fragment.city,
                    "",
                    false
                )
                fragment.homeModel.stopConnectTimer()
                // connectFailed chooses the report: true sends code 3 with IKEV2_TIME_OUT and
                // clears the flag once the update finishes; false sends code 2.
                if (fragment.connectFailed) {
                    fragment.homeModel.upDateConnectStatus(3,
                        "IKEV2_TIME_OUT", object : onUpDateConnectStatus {
                            override fun upDateFinish() {
                                fragment.connectFailed = false
                            }
                        })
                } else {
                    fragment.homeModel.upDateConnectStatus(2, object :
                        onUpDateConnectStatus {
                        override fun upDateFinish() {
                        }
                    })
                }
                fragment.activity?.runOnUiThread {
                    fragment.refreshData()
                }
                // Both handled branches end by loading the NATIVE4C native ad.
                fragment.homeModel.loadAd(AdsCacheData.AdCachePosition.NATIVE4C)
            }

            else -> {
            }
        }
    }
}
