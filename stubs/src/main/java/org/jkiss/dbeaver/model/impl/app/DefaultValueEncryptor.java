/*
 * Stand-in for the host platform's value encryptor: the AES key derived from a password.
 */
package org.jkiss.dbeaver.model.impl.app;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

public class DefaultValueEncryptor {

    private static final byte[] SALT = "project-secret-key".getBytes(StandardCharsets.UTF_8);

    public static SecretKey makeSecretKeyFromPassword(String password) {
        try {
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), SALT, 10_000, 128)).getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot derive a key", e);
        }
    }
}
