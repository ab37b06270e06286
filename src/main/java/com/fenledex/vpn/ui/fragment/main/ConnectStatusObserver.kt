/*
 * Reacts to a LiveData stream of VPN status strings and updates the HomeFragment's view model to
 * match. Only "NOPROCESS" and "CONNECTED" act, and any other value or null falls through. Each
 * acting branch cancels the shared timeout timer and updates the button, loading view,
 * notification and connect timer. It then sets App.connection_status and reports a code through
 * upDateConnectStatus with a callback.
 */
package com.fenledex.vpn.ui.fragment.main

import androidx.lifecycle.Observer

import com.fenledex.vpn.App
import com.fenledex.vpn.repository.AdsRepository
import com.fenledex.vpn.utils.GlobalContent
import com.fenledex.vpn.utils.LogUtils

class ConnectStatusObserver(val fragment: HomeFragment) : Observer<String> {

    override fun onChanged(value: String?) {
        when(value){
            "NOPROCESS" ->{
                // While App.firstRun or App.switchNightMode is true, the event is dropped whole
                // and nothing changes.
                if (!App.firstRun && !App.switchNightMode) {
                    LogUtils.d("OP_STATUS", "断开")
                    HomeFragment.timeOutTimer.cancel()
                    fragment.homeModel.vpnProcessIsStart(false)
                    fragment.homeModel.setLoadingViewStatus(false)
                    // Only agreement 0, 1 or 3 resets the global status here. Other values, such
                    // as 4, which VpnStateObserver handles, keep it.
                    if (App.agreement == 1 || App.agreement == 3 || App.agreement == 0) {
                        App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                        fragment.homeModel.onConnectStatus()
                    }

                    fragment.homeModel.setButtonStatus(true)
                    fragment.homeModel.updateNotification(
                        fragment.city,
                       ""
                    )
                    fragment.homeModel.stopConnectTimer()

                    // A flagged failure reports code 3 with "OPEN_TIME_OUT". Its callback clears
                    // connectFailed, so the next plain disconnect reports code 2.
                    if (fragment.connectFailed) {
                        fragment.homeModel.upDateConnectStatus(
                            3, "OPEN_TIME_OUT",
                            ConnectFailureResetCallback(this)
                        )
                    } else {
                        fragment.homeModel.upDateConnectStatus(2, NoOpConnectCallback())
                    }
                }

            }
            "CONNECTED" -> {
                if (!App.firstRun && !App.switchNightMode) {
                    HomeFragment.timeOutTimer.cancel()
                    fragment.homeModel.startConnectTimer()
                    fragment.homeModel.setButtonStatus(true)
                    fragment.homeModel.setLoadingViewStatus(false)
                    fragment.homeModel.updateNotification(
                        fragment.city,
                        ""
                    )
                    // Unlike the disconnect branch, this sets the status whatever App.agreement
                    // is.
                    App.connection_status = GlobalContent.ConnectStatus.CONNECTED
                    fragment.homeModel.onConnectStatus()
                    fragment.homeModel.upDateConnectStatus(1, ConnectSuccessLogCallback())
                    // The native ad at the connect position is requested only after the status
                    // update and report.
                    fragment.homeModel.showAd(
                        fragment,
                        AdsRepository.Position.CONNECTAD,
                        AdsRepository.AdType.NATIVEAD
                    )
                }
            }
        }
    }
}
