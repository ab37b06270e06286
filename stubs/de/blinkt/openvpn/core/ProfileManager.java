// Plain stand-in for ics-openvpn's ProfileManager (de.blinkt.openvpn.core), because the tunnel is a
// device this app only drives. Profiles live in memory for the process; nothing is written to disk,
// so the two save calls only make sure the profile is in the list.
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static ProfileManager instance;
    private final List<VpnProfile> profiles = new ArrayList<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) instance = new ProfileManager();
        return instance;
    }

    /** Nothing records a last-connected profile in this stand-in, so there is nothing to clear. */
    public static void setConntectedVpnProfileDisconnected(Context context) {
    }

    public synchronized void cleanProfile() {
        profiles.clear();
    }

    public synchronized void addProfile(VpnProfile profile) {
        if (!profiles.contains(profile)) profiles.add(profile);
    }

    public void saveProfileList(Context context) {
    }

    public void saveProfile(Context context, VpnProfile profile) {
        addProfile(profile);
    }

    public synchronized VpnProfile getProfileByName(String name) {
        for (VpnProfile p : profiles) {
            if (name != null && name.equals(p.mName)) return p;
        }
        return null;
    }

    public synchronized void removeProfile(Context context, VpnProfile profile) {
        profiles.remove(profile);
    }
}
