// Plain stand-in for strongSwan's TrustedCertificateManager (org.strongswan.android.logic), because
// the tunnel is a device this app only drives. Registers the "LocalCertificateStore" KeyStore
// provider when the class is first used; load() reads the CA certificates of that store, reset()
// makes the next load() read them again.
package org.strongswan.android.logic;

import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

public class TrustedCertificateManager {
    static {
        Security.addProvider(new LocalCertificateKeyStoreProvider());
    }

    private static final TrustedCertificateManager INSTANCE = new TrustedCertificateManager();
    private final Map<String, X509Certificate> certificates = new HashMap<>();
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
        certificates.clear();
        try {
            KeyStore store = KeyStore.getInstance("LocalCertificateStore");
            store.load(null, null);
            for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                if (store.getCertificate(alias) instanceof X509Certificate) {
                    certificates.put(alias, (X509Certificate) store.getCertificate(alias));
                }
            }
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
