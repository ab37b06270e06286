// Plain stand-in for strongSwan's TrustedCertificateManager (org.strongswan.android.logic), because
// the tunnel is a device this app only drives. load() reads the CA certificates of the
// "LocalCertificateStore" KeyStore (registered by App), reset() makes the next load() read them again.
package org.strongswan.android.logic;

import java.security.KeyStore;
import java.util.Enumeration;

public class TrustedCertificateManager {
    private static final TrustedCertificateManager INSTANCE = new TrustedCertificateManager();
    private boolean loaded;

    public static TrustedCertificateManager getInstance() {
        return INSTANCE;
    }

    public synchronized TrustedCertificateManager reset() {
        loaded = false;
        return this;
    }

    public synchronized TrustedCertificateManager load() {
        if (loaded) return this;
        try {
            KeyStore store = KeyStore.getInstance("LocalCertificateStore");
            store.load(null, null);
            for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements(); )
                store.getCertificate(aliases.nextElement());
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
