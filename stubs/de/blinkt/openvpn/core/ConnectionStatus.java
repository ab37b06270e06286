// Plain stand-in for ics-openvpn's ConnectionStatus (de.blinkt.openvpn.core), because the tunnel is
// a device this app only drives. The levels the app switches on and the stand-in tunnel reports.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_VPNPAUSED,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NONETWORK,
    LEVEL_NOTCONNECTED,
    LEVEL_START
}
