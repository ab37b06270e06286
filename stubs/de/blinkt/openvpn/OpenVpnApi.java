// Plain stand-in for the OpenVpnApi helper of the ics-openvpn fork the app uses (de.blinkt.openvpn),
// because the tunnel is a device this app only drives. Parses the raw config, registers it under
// Build.MODEL (the name the app removes on stop), checks it and starts the stand-in tunnel.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import java.io.IOException;
import java.io.StringReader;

import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

public class OpenVpnApi {
    public static void startVpn(Context context, String inlineConfig) throws RemoteException {
        if (inlineConfig == null) throw new RemoteException("No config");
        VpnProfile vp;
        try {
            ConfigParser cp = new ConfigParser();
            cp.parseConfig(new StringReader(inlineConfig));
            vp = cp.convertProfile();
        } catch (IOException | ConfigParser.ConfigParseError e) {
            throw new RemoteException(e.getMessage());
        }
        vp.mName = Build.MODEL;
        if (vp.checkProfile(context) != com.fenledex.vpn.R.string.no_error_found) {
            throw new RemoteException("Profile check failed");
        }
        ProfileManager.getInstance(context).addProfile(vp);
        OpenVPNService.start(vp);
    }
}
