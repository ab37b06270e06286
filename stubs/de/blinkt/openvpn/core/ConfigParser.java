// Plain stand-in for ics-openvpn's ConfigParser (de.blinkt.openvpn.core), because the tunnel is a
// device this app only drives. Reads the directives the stand-in needs from OpenVPN config text:
// `remote host` and `auth-user-pass`; inline <tag> blocks are
// skipped. A config without a `remote` line is refused with ConfigParseError.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import de.blinkt.openvpn.VpnProfile;

/**
 * Builds profiles whose connections hold only a host each, unlike ics-openvpn's parser, which also
 * keeps ports, protocols, inline certificates and many other directives.
 */
public class ConfigParser {
    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private final List<String> remotes = new ArrayList<>();
    private boolean authUserPass;

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String inlineTag = null;
        for (String line; (line = br.readLine()) != null; ) {
            line = line.trim();
            if (inlineTag != null) {
                if (line.equals("</" + inlineTag + ">")) inlineTag = null;
                continue;
            }
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            if (line.startsWith("<") && line.endsWith(">")) {
                inlineTag = line.substring(1, line.length() - 1);
                continue;
            }
            String[] t = line.split("\\s+");
            switch (t[0]) {
                case "remote":
                    if (t.length < 2) throw new ConfigParseError("remote without a host");
                    remotes.add(t[1]);
                    break;
                case "auth-user-pass":
                    authUserPass = true;
                    break;
                default:
                    break;
            }
        }
        if (remotes.isEmpty()) throw new ConfigParseError("No remote in the config");
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        if (remotes.isEmpty()) throw new ConfigParseError("No remote in the config");
        VpnProfile vp = new VpnProfile();
        vp.mAuthUserPass = authUserPass;
        vp.mConnections = new Connection[remotes.size()];
        for (int i = 0; i < remotes.size(); i++) {
            Connection c = new Connection();
            c.mServerName = remotes.get(i);
            vp.mConnections[i] = c;
        }
        return vp;
    }
}
