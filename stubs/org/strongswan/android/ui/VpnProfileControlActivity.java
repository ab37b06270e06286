// Plain stand-in for strongSwan's VpnProfileControlActivity (org.strongswan.android.ui), because the
// tunnel is a device this app only drives. Binds VpnStateService (from the application context, so
// the binding outlives this activity), then starts the profile named by VPN_PROFILE_ID (a UUID
// string) or disconnects, and unbinds. The activity finishes at once.
package org.strongswan.android.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;

public class VpnProfileControlActivity extends Activity {
    public static final String START_PROFILE = "org.strongswan.android.action.START_PROFILE";
    public static final String DISCONNECT = "org.strongswan.android.action.DISCONNECT";
    public static final String VPN_PROFILE_ID = "org.strongswan.android.VPN_PROFILE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context app = getApplicationContext();
        final String action = getIntent().getAction();
        final VpnProfile profile = START_PROFILE.equals(action)
                ? new VpnProfileDataSource(app).open().getVpnProfile(getIntent().getStringExtra(VPN_PROFILE_ID))
                : null;
        if (profile != null || DISCONNECT.equals(action)) {
            app.bindService(new Intent(app, VpnStateService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    VpnStateService s = ((VpnStateService.LocalBinder) service).getService();
                    if (profile != null) s.startConnection(profile);
                    else s.disconnect();
                    app.unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
        }
        finish();
    }
}
