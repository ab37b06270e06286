/*
 * Mirrors ConnectStatusObserver for the strongSwan VpnStateService state stream. Only DISABLED and
 * CONNECTED act, while other states or null hit the empty else branch. Both branches skip all work
 * while App.firstRun or App.switchNightMode is set. Otherwise they cancel the shared
 * HomeFragment.timeOutTimer, then update the view model's button, loading view, notification and
 * connect timer before reporting through upDateConnectStatus.
 */
package com.fenledex.vpn.ui.fragment.main

import androidx.lifecycle.Observer

import com.fenledex.vpn.App
import com.fenledex.vpn.repository.AdsRepository
import com.fenledex.vpn.utils.GlobalContent
import com.fenledex.vpn.utils.LogUtils

import org.strongswan.android.logic.VpnStateService.State

class VpnStateObserver(val fragment: HomeFragment) : Observer<State> {

    override fun onChanged(state: State?) {
        when (state) {
            State.DISABLED -> {
                if (!App.firstRun && !App.switchNightMode) {
                    LogUtils.d("SW_STATUS", "断开")
                    HomeFragment.timeOutTimer.cancel()
                    fragment.homeModel.vpnProcessIsStart(false)
                    fragment.homeModel.setLoadingViewStatus(false)
                    // The global status becomes DISCONNECTED here only when App.agreement is 4.
                    // Any other agreement value leaves it unchanged on a DISABLED state.
                    if (App.agreement == 4) {
                        App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                        fragment.homeModel.onConnectStatus()
                    }
                    fragment.homeModel.setButtonStatus(true)
                    fragment.homeModel.updateNotification(
                        fragment.city,
                        ""
                    )
                    fragment.homeModel.stopConnectTimer()
                    // A flagged failure is reported as code 3 with "IKEV2_TIME_OUT".
                    // StateFailureResetCallback then clears connectFailed, so a later plain
                    // disconnect reports code 2.
                    if (fragment.connectFailed) {
                        fragment.homeModel.upDateConnectStatus(
                            3, "IKEV2_TIME_OUT",
                            StateFailureResetCallback(this)
                        )
                    } else {
                        fragment.homeModel.upDateConnectStatus(2, NoOpStateCallback())
                    }
                }
            }

            State.CONNECTED -> {
                if (!App.firstRun && !App.switchNightMode) {
                    HomeFragment.timeOutTimer.cancel()
                    fragment.homeModel.startConnectTimer()
                    fragment.homeModel.setButtonStatus(true)
                    fragment.homeModel.setLoadingViewStatus(false)
                    // Set regardless of App.agreement, unlike the DISABLED branch.
                    App.connection_status = GlobalContent.ConnectStatus.CONNECTED
                    fragment.homeModel.onConnectStatus()
                    fragment.homeModel.updateNotification(
                        fragment.city,
                        ""
                    )
                    fragment.homeModel.upDateConnectStatus(1, StateConnectSuccessLogCallback())
                    // As in the status-string handler, the connect native ad is requested after
                    // the status report.
                    fragment.homeModel.showAd(
                        fragment,
                        AdsRepository.Position.CONNECTAD,
                        AdsRepository.AdType.NATIVEAD
                    )

                }

            }

            else -> {}

        }

    }


}
