// Plain stand-in for strongSwan's VpnProfileDataSource (org.strongswan.android.data), because the
// tunnel is a device this app only drives. Profiles are kept in memory for the process (no
// database); insertProfile gives each one the next id.
package org.strongswan.android.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VpnProfileDataSource {
    private static final List<VpnProfile> profiles = new ArrayList<>();
    private static long nextId = 1;

    public VpnProfileDataSource(Context context) {
    }

    public VpnProfileDataSource open() {
        return this;
    }

    public void close() {
    }

    public VpnProfile insertProfile(VpnProfile profile) {
        synchronized (profiles) {
            profile.setId(nextId++);
            profiles.add(profile);
        }
        return profile;
    }

    /** The profile whose UUID has this string form, or null. */
    public VpnProfile getVpnProfile(String uuid) {
        synchronized (profiles) {
            for (VpnProfile p : profiles) {
                if (p.getUuid() != null && p.getUuid().toString().equals(uuid)) return p;
            }
        }
        return null;
    }
}
