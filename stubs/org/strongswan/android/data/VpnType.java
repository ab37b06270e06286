// Plain stand-in for strongSwan's VpnType (org.strongswan.android.data), because the tunnel is a
// device this app only drives. Only the type the app uses.
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP
}
