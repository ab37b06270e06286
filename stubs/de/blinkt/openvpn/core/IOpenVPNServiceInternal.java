// Plain stand-in for ics-openvpn's IOpenVPNServiceInternal (de.blinkt.openvpn.core), because the
// tunnel is a device this app only drives. Not AIDL: OpenVPNService runs in the app's process, so
// Stub.asInterface hands back the service's own binder.
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal {
    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            return binder instanceof IOpenVPNServiceInternal ? (IOpenVPNServiceInternal) binder : null;
        }
    }
}
