/*
 * Single point for loading, listing and changing the keystores known to the keystore registry.
 * Callers resolve a keystore id, from preferences or directly, and load the KeyStore with
 * getTrustStoreInstance. They then pass the same id and KeyStore to the add or remove methods,
 * which change it in memory and write the whole keystore back to its file. Every load and save
 * uses the same fixed password, and failures are rethrown as DBException.
 */
package com.renritor.model.security.truststore;

import com.renritor.model.security.truststore.keystore.KeyStoreDescriptor;
import com.renritor.model.security.truststore.keystore.KeyStoreRegistry;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.utils.CommonUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Reads and changes the keystore that serves as the trust store.
 */
public class LocalTrustStoreController {

    public static final LocalTrustStoreController INSTANCE = new LocalTrustStoreController();

    public static final String PREF_TRUSTSTORE_ID = "security.truststore.id";

    /**
     * The conventional password of trust stores: they hold public certificates only.
     */
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private LocalTrustStoreController() {
    }

    /**
     * The keystore chosen in the preferences, else the product's own.
     */
    public String resolveKeyStoreIdFromPreferenceStore(DBPPreferenceStore store) {
        String id = store.getString(PREF_TRUSTSTORE_ID);
        // CommonUtils.isEmpty treats null and empty alike, so an unset preference selects the
        // product keystore.
        return CommonUtils.isEmpty(id) ? KeyStoreRegistry.PRODUCT_KEYSTORE_ID : id;
    }

    /**
     * Loads the keystore; the product's own file is created empty when absent.
     */
    public KeyStore getTrustStoreInstance(String keyStoreId) throws DBException {
        KeyStoreDescriptor descriptor = getDescriptor(keyStoreId);
        try {
            // The keystore type comes from the descriptor, e.g. JKS for the product file and
            // PKCS12 for the Java runtime file.
            KeyStore keyStore = KeyStore.getInstance(descriptor.getType());
            if (Files.exists(descriptor.getPath())) {
                try (InputStream in = Files.newInputStream(descriptor.getPath())) {
                    keyStore.load(in, KEYSTORE_PASSWORD);
                }
            } else {
                // Loading a null stream initializes an empty keystore in memory.
                keyStore.load(null, KEYSTORE_PASSWORD);
                // Only a modifiable keystore's file is created; a missing read-only file yields an
                // empty keystore that is not saved.
                if (descriptor.isModifiable()) {
                    save(descriptor, keyStore);
                }
            }
            return keyStore;
        } catch (DBException e) {
            throw e;
        } catch (Exception e) {
            throw new DBException("Cannot load keystore '" + descriptor.getLabel() + "'", e);
        }
    }

    public List<CertDescriptor> getCertificates(KeyStore keyStore) throws DBException {
        List<CertDescriptor> result = new ArrayList<>();
        try {
            for (String alias : Collections.list(keyStore.aliases())) {
                // Only entries whose certificate is an X.509 certificate are listed; the
                // instanceof check also filters out null.
                if (keyStore.getCertificate(alias) instanceof X509Certificate certificate) {
                    // getCreationDate gives the date the entry was added, which is exposed as the
                    // last-modified date.
                    result.add(new CertDescriptor(alias, certificate, keyStore.getCreationDate(alias)));
                }
            }
        } catch (Exception e) {
            throw new DBException("Cannot read the keystore's certificates", e);
        }
        return result;
    }

    /**
     * Adds the X.509 certificates of a PEM or DER file: the first under the alias, the others
     * under the alias with their number appended.
     */
    public Collection<X509Certificate> addCertificates(String keyStoreId, KeyStore keyStore, String alias, Path certificateFile) throws DBException {
        KeyStoreDescriptor descriptor = getDescriptor(keyStoreId);
        List<X509Certificate> certificates = new ArrayList<>();
        try (InputStream in = Files.newInputStream(certificateFile)) {
            // generateCertificates reads every certificate in the stream, whether it is PEM or DER
            // encoded.
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                certificates.add((X509Certificate) certificate);
            }
        } catch (Exception e) {
            throw new DBException("Cannot read certificates from " + certificateFile, e);
        }
        // Checked before the keystore is touched, so a file without certificates changes nothing.
        if (certificates.isEmpty()) {
            throw new DBException("No certificate in " + certificateFile);
        }
        try {
            for (int i = 0; i < certificates.size(); i++) {
                // Example: alias myca with three certificates stores myca, myca-1 and myca-2; an
                // existing trusted certificate under any of these names is overwritten.
                keyStore.setCertificateEntry(i == 0 ? alias : alias + "-" + i, certificates.get(i));
            }
        } catch (Exception e) {
            throw new DBException("Cannot add the certificates to the keystore", e);
        }
        // The keystore is written only after every certificate has been added; a failure partway
        // through leaves the earlier entries in memory but unsaved.
        save(descriptor, keyStore);
        return certificates;
    }

    public void removeCertificate(String keyStoreId, KeyStore keyStore, String alias) throws DBException {
        KeyStoreDescriptor descriptor = getDescriptor(keyStoreId);
        try {
            keyStore.deleteEntry(alias);
        } catch (Exception e) {
            throw new DBException("Cannot remove certificate '" + alias + "'", e);
        }
        save(descriptor, keyStore);
    }

    private static KeyStoreDescriptor getDescriptor(String keyStoreId) throws DBException {
        KeyStoreDescriptor descriptor = KeyStoreRegistry.getInstance().getKeyStoreById(keyStoreId);
        if (descriptor == null) {
            throw new DBException("Unknown keystore '" + keyStoreId + "'");
        }
        return descriptor;
    }

    private static void save(KeyStoreDescriptor descriptor, KeyStore keyStore) throws DBException {
        try {
            Files.createDirectories(descriptor.getPath().getParent());
            // newOutputStream truncates the existing file, so each save rewrites the whole
            // keystore.
            try (OutputStream out = Files.newOutputStream(descriptor.getPath())) {
                keyStore.store(out, KEYSTORE_PASSWORD);
            }
        } catch (Exception e) {
            throw new DBException("Cannot save keystore '" + descriptor.getLabel() + "'", e);
        }
    }
}
