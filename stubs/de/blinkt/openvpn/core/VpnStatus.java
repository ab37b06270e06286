// Plain stand-in for ics-openvpn's VpnStatus (de.blinkt.openvpn.core), because the tunnel is a
// device this app only drives. Keeps the last state and byte counts, replays them to a listener
// when it registers, and passes each update to every listener on the calling thread.
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long lastIn, lastOut;

    public static synchronized void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
            // A new listener is replayed resource id 0 and a null intent, whatever the last update
            // carried, because the resid passed to updateStateString is not kept; ics-openvpn's
            // VpnStatus keeps the last resid and replays it.
            listener.updateState(lastState, lastMessage, 0, lastLevel, null);
        }
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static synchronized void addByteCountListener(ByteCountListener listener) {
        if (!byteCountListeners.contains(listener)) {
            byteCountListeners.add(listener);
            listener.updateByteCount(lastIn, lastOut, 0, 0);
        }
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static synchronized void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        lastState = state;
        lastMessage = msg;
        lastLevel = level;
        for (StateListener l : stateListeners) l.updateState(state, msg, resid, level, null);
    }

    public static synchronized void updateByteCount(long in, long out) {
        long diffIn = in - lastIn;
        long diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        for (ByteCountListener l : byteCountListeners) l.updateByteCount(in, out, diffIn, diffOut);
    }
}
