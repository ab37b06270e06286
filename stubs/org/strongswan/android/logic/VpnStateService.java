// Plain stand-in for strongSwan's VpnStateService (org.strongswan.android.logic), because the tunnel
// is a device this app only drives. A bindable in-process Service holding the IKEv2 state:
// startConnection goes CONNECTING, then CONNECTED a second later; disconnect goes DISCONNECTING,
// then DISABLED. The state changes at once and listeners hear of it on the main looper.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.strongswan.android.data.VpnProfile;

public class VpnStateService extends Service {
    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VpnStateListener> listeners = new ArrayList<>();
    private final Runnable connected = () -> setState(State.CONNECTED);
    private final Runnable disabled = () -> setState(State.DISABLED);
    private State state = State.DISABLED;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    public State getState() {
        return state;
    }

    public void startConnection(VpnProfile profile) {
        handler.removeCallbacks(disabled);
        handler.removeCallbacks(connected);
        setState(State.CONNECTING);
        handler.postDelayed(connected, 1000);
    }

    public void disconnect() {
        if (state == State.DISABLED) return;
        handler.removeCallbacks(connected);
        setState(State.DISCONNECTING);
        handler.postDelayed(disabled, 300);
    }

    private void setState(State newState) {
        state = newState;
        handler.post(() -> {
            for (VpnStateListener l : new ArrayList<>(listeners)) l.stateChanged();
        });
    }
}
