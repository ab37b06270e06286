// Plain stand-in for strongSwan's LocalCertificateKeyStoreSpi (org.strongswan.android.security),
// because the tunnel is a device this app only drives. Certificate entries only, kept in memory for
// the process; a null alias is replaced by "local:" plus the certificate's hash.
package org.strongswan.android.security;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalCertificateKeyStoreSpi extends KeyStoreSpi {
    private static final Map<String, Certificate> store = Collections.synchronizedMap(new LinkedHashMap<>());

    @Override
    public Key engineGetKey(String alias, char[] password) {
        return null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return store.get(alias);
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Only certificates are stored");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Only certificates are stored");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        // A given alias is kept as is, so one certificate stored under two aliases makes two
        // entries, and a null alias is built from Certificate.hashCode; strongSwan's store ignores
        // the alias, derives its own from the certificate and replaces duplicates.
        store.put(alias != null ? alias : "local:" + Integer.toHexString(cert.hashCode()), cert);
    }

    @Override
    public void engineDeleteEntry(String alias) {
        store.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
        synchronized (store) {
            return Collections.enumeration(new ArrayList<>(store.keySet()));
        }
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return store.containsKey(alias);
    }

    @Override
    public int engineSize() {
        return store.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return false;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return store.containsKey(alias);
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        synchronized (store) {
            for (Map.Entry<String, Certificate> e : store.entrySet()) {
                if (e.getValue().equals(cert)) return e.getKey();
            }
        }
        return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }
}
