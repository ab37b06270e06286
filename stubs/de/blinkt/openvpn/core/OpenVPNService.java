// Plain stand-in for ics-openvpn's OpenVPNService (de.blinkt.openvpn.core), because the tunnel is a
// device this app only drives. A bindable Service whose START_SERVICE binder stops the tunnel. The
// tunnel itself is process-wide: start(profile) reports the usual connect states through VpnStatus
// on the main looper a few hundred ms apart, then adds traffic bytes each second while connected;
// a stop while connecting or connected reports NOPROCESS / LEVEL_NOTCONNECTED.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends Service {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    private static final long STEP_MS = 300;
    private static VpnProfile active;
    private static long bytesIn, bytesOut;

    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.stopVPN();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return START_SERVICE.equals(intent.getAction()) ? binder : null;
    }

    /** Starts the tunnel for this profile; an earlier tunnel is dropped without a report. */
    public static synchronized void start(VpnProfile profile) {
        active = profile;
        bytesIn = 0;
        bytesOut = 0;
        step(profile, 0, "VPN_GENERATE_CONFIG", ConnectionStatus.LEVEL_START);
        step(profile, STEP_MS, "WAIT", ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        long t = 2 * STEP_MS;
        if (profile.mAuthUserPass) {
            step(profile, t, "AUTH", ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
            t += STEP_MS;
        }
        step(profile, t, "GET_CONFIG", ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
        step(profile, t + STEP_MS, "CONNECTED", ConnectionStatus.LEVEL_CONNECTED);
        post(t + STEP_MS + 1000, new Runnable() {
            @Override
            public void run() {
                synchronized (OpenVPNService.class) {
                    if (active != profile) return;
                    bytesIn += 24576;
                    bytesOut += 6144;
                    VpnStatus.updateByteCount(bytesIn, bytesOut);
                }
                post(1000, this);
            }
        });
    }

    /** Stops the tunnel; returns false when none was running. */
    public static synchronized boolean stopVPN() {
        if (active == null) return false;
        active = null;
        post(0, () -> VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED));
        return true;
    }

    private static void step(VpnProfile profile, long delay, String state, ConnectionStatus level) {
        post(delay, () -> {
            synchronized (OpenVPNService.class) {
                if (active != profile) return;
            }
            VpnStatus.updateStateString(state, "", 0, level);
        });
    }

    private static void post(long delay, Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delay);
    }
}
