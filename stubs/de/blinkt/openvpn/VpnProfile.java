// Plain stand-in for ics-openvpn's VpnProfile (de.blinkt.openvpn), because the tunnel is a device
// this app only drives. Holds what ConfigParser read plus the fields the app sets.
package de.blinkt.openvpn;

import android.content.Context;

import de.blinkt.openvpn.core.Connection;

public class VpnProfile {
    public String mName;
    public String mUsername;
    public String mPassword;
    public boolean mAllowedAppsVpnAreDisallowed;
    public boolean mAllowLocalLAN;
    public boolean mAuthUserPass;
    public Connection[] mConnections = new Connection[0];

    /** A string resource id: the app's no_error_found when usable, 0 when a server is missing. */
    public int checkProfile(Context context) {
        if (mConnections.length == 0) return 0;
        for (Connection c : mConnections) {
            if (c.mServerName == null || c.mServerName.isEmpty()) return 0;
        }
        return com.fenledex.vpn.R.string.no_error_found;
    }
}
