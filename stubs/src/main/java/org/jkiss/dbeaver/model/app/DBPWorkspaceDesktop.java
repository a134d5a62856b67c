/*
 * Stand-in for the host platform's desktop workspace: a project for each project of the Eclipse
 * resources workspace, of the class a plug-in registers (extension point
 * org.jkiss.dbeaver.workspace) or the host's own. The local user owns the workspace, so every
 * realm permission is granted, and secret providers are enabled.
 */
package org.jkiss.dbeaver.model.app;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.rcp.RCPProject;
import org.jkiss.dbeaver.registry.PluginRegistry;
import org.w3c.dom.Element;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class DBPWorkspaceDesktop {

    private final Path path;
    private final SMSession session = new SMSession(System.getProperty("user.name"));
    private List<RCPProject> projects;

    DBPWorkspaceDesktop(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

    public boolean isEnabledSecretProviders() {
        return true;
    }

    public boolean hasRealmPermission(String permission) {
        return true;
    }

    public SMSession getWorkspaceSession() {
        return session;
    }

    public synchronized List<RCPProject> getProjects() {
        if (projects == null) {
            projects = new ArrayList<>();
            for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
                projects.add(makeProject(project));
            }
        }
        return projects;
    }

    @Nullable
    public RCPProject getProject(IProject eclipseProject) {
        for (RCPProject project : getProjects()) {
            if (project.getEclipseProject().equals(eclipseProject)) {
                return project;
            }
        }
        return null;
    }

    public RCPProject createProject(String name) throws DBException {
        List<RCPProject> projects = getProjects();
        IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        try {
            eclipseProject.create(null);
            eclipseProject.open(null);
        } catch (CoreException e) {
            throw new DBException("Cannot create project " + name, e);
        }
        RCPProject project = makeProject(eclipseProject);
        projects.add(project);
        return project;
    }

    private RCPProject makeProject(IProject eclipseProject) {
        for (Element element : PluginRegistry.getInstance().getElements("org.jkiss.dbeaver.workspace", "project")) {
            try {
                return (RCPProject) Class.forName(element.getAttribute("class"))
                    .getConstructor(DBPWorkspaceDesktop.class, IProject.class).newInstance(this, eclipseProject);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create project " + eclipseProject.getName(), e);
            }
        }
        return new RCPProject(this, eclipseProject);
    }
}
