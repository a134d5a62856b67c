package com.renritor.model.security.truststore.keystore;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.utils.GeneralUtils;

import java.nio.file.Path;
import java.util.List;

/**
 * The keystores that can serve as the trust store: the product's own file in the workspace (JKS,
 * which keeps the date each entry was added), and the Java runtime's trust store, which the
 * product only reads.
 */
public class KeyStoreRegistry {

    public static final String PRODUCT_KEYSTORE_ID = "product";
    public static final String JAVA_KEYSTORE_ID = "java";

    private static KeyStoreRegistry instance;

    private final List<KeyStoreDescriptor> keyStores;

    public static synchronized KeyStoreRegistry getInstance() {
        if (instance == null) {
            instance = new KeyStoreRegistry();
        }
        return instance;
    }

    private KeyStoreRegistry() {
        keyStores = List.of(
            new KeyStoreDescriptor(PRODUCT_KEYSTORE_ID, "Product trust store", "Certificates imported into the product",
                GeneralUtils.getMetadataFolder().resolve("security").resolve("truststore.jks"), "JKS", true),
            new KeyStoreDescriptor(JAVA_KEYSTORE_ID, "Java trust store", "Certificates trusted by the Java runtime (read-only)",
                Path.of(System.getProperty("java.home"), "lib", "security", "cacerts"), "PKCS12", false));
    }

    public List<KeyStoreDescriptor> getSupportedKeyStores() {
        return keyStores;
    }

    @Nullable
    public KeyStoreDescriptor getKeyStoreById(String id) {
        for (KeyStoreDescriptor keyStore : keyStores) {
            if (keyStore.getId().equals(id)) {
                return keyStore;
            }
        }
        return null;
    }
}
