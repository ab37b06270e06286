// Plain stand-in for strongSwan's LocalCertificateKeyStoreProvider (org.strongswan.android.security),
// because the tunnel is a device this app only drives. Serves KeyStore type "LocalCertificateStore";
// App registers it at start.
package org.strongswan.android.security;

import java.security.Provider;

public class LocalCertificateKeyStoreProvider extends Provider {
    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStoreProvider", 1.0, "In-memory store of user CA certificates");
        put("KeyStore.LocalCertificateStore", LocalCertificateKeyStoreSpi.class.getName());
    }
}
