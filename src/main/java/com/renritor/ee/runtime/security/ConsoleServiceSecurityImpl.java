package com.renritor.ee.runtime.security;

import com.renritor.model.DBPProjectAdvanced;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;

/**
 * Base of the product's password services: what does not depend on how the user is asked.
 */
public abstract class ConsoleServiceSecurityImpl implements UIServiceSecurity {

    @Override
    public void resetProjectPassword(DBPProject project) throws DBException {
        if (!(project instanceof DBPProjectAdvanced advanced)) {
            throw new DBException("Project '" + project.getName() + "' has no password");
        }
        advanced.setProjectPassword(null);
        advanced.setProjectProperty("useProjectPassword", false);
    }
}
