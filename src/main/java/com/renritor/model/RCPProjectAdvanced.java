/*
 * Extends the platform project with a per-project password that is never stored itself. Setting
 * the password saves, as one project property, a random 16-byte salt and a SHA-256 digest of the
 * salt followed by the encoded key derived from the password. Checking a key recomputes that
 * digest with the stored salt and compares the two. A project flagged to use its own password also
 * stops using the secret storage.
 */
package com.renritor.model;

import org.eclipse.core.resources.IProject;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.app.DBPWorkspaceDesktop;
import org.jkiss.dbeaver.model.impl.app.DefaultValueEncryptor;
import org.jkiss.dbeaver.model.rcp.RCPProject;
import org.jkiss.utils.CommonUtils;

import javax.crypto.SecretKey;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * The product's project. Its password is kept only as a salted digest of the key made from it,
 * which is enough to tell whether a key is that key.
 */
public class RCPProjectAdvanced extends RCPProject implements DBPProjectAdvanced {

    /**
     * The value is the Base64 salt, a colon, then the Base64 digest; standard Base64 never
     * contains a colon, so splitting on it yields the two parts.
     */
    private static final String PROP_KEY_CHECK = "projectKeyCheck";

    public RCPProjectAdvanced(DBPWorkspaceDesktop workspace, IProject eclipseProject) {
        super(workspace, eclipseProject);
    }

    @Override
    public void setProjectPassword(@Nullable String password) {
        if (password == null) {
            setProjectProperty(PROP_KEY_CHECK, null);
        } else {
            byte[] salt = new byte[16];
            // A fresh salt on each call makes the stored value differ even when the same password
            // is set again.
            new SecureRandom().nextBytes(salt);
            SecretKey key = DefaultValueEncryptor.makeSecretKeyFromPassword(password);
            setProjectProperty(PROP_KEY_CHECK, Base64.getEncoder().encodeToString(salt) + ":" + digest(salt, key));
        }
    }

    @Override
    public boolean isValidSecretKey(SecretKey key) {
        String keyCheck = (String) getProjectProperty(PROP_KEY_CHECK);
        if (keyCheck == null) {
            // With no password set, no key can match.
            return false;
        }
        String[] parts = keyCheck.split(":");
        return parts[1].equals(digest(Base64.getDecoder().decode(parts[0]), key));
    }

    @Override
    public boolean isProjectPasswordUsed() {
        return CommonUtils.toBoolean(getProjectProperty("useProjectPassword"));
    }

    /**
     * A project with its own password keeps its credentials in its own configuration.
     */
    @Override
    public boolean isUseSecretStorage() {
        return super.isUseSecretStorage() && !isProjectPasswordUsed();
    }

    private static String digest(byte[] salt, SecretKey key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return Base64.getEncoder().encodeToString(digest.digest(key.getEncoded()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No SHA-256", e);
        }
    }
}
