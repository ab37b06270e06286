// Plain stand-in for strongSwan's LocalCertificateKeyStoreProvider (org.strongswan.android.security),
// because the tunnel is a device this app only drives. Serves KeyStore type "LocalCertificateStore";
// TrustedCertificateManager registers it when that class is first used.
package org.strongswan.android.security;

import java.security.Provider;

public class LocalCertificateKeyStoreProvider extends Provider {
    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStoreProvider", 1.0, "In-memory store of user CA certificates");
        put("KeyStore.LocalCertificateStore", LocalCertificateKeyStoreSpi.class.getName());
    }
}
