// Plain stand-in for ics-openvpn's Connection (de.blinkt.openvpn.core), because the tunnel is a
// device this app only drives. One `remote` line of the parsed config.
package de.blinkt.openvpn.core;

public class Connection {
    public String mServerName;
}
