package com.renritor.model;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.app.DBPProject;

import javax.crypto.SecretKey;

/**
 * A project that can be protected by its own password.
 */
public interface DBPProjectAdvanced extends DBPProject {

    /**
     * Whether the key is the one of the project's password.
     */
    boolean isValidSecretKey(SecretKey key);

    /**
     * Sets the project's password; null removes it.
     */
    void setProjectPassword(@Nullable String password);

    boolean isProjectPasswordUsed();
}
