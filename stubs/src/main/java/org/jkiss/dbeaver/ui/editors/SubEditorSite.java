/*
 * Stand-in for the host platform's site of an editor embedded in another part: the shell comes
 * from the parent site; the workbench services it would reach are not there without a running
 * workbench.
 */
package org.jkiss.dbeaver.ui.editors;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetSite;

@SuppressWarnings("deprecation")
public class SubEditorSite implements IEditorSite {

    private final ResultSetSite parentSite;
    private ISelectionProvider selectionProvider;

    public SubEditorSite(ResultSetSite parentSite) {
        this.parentSite = parentSite;
    }

    @Override
    public Shell getShell() {
        return parentSite.getShell();
    }

    @Override
    public ISelectionProvider getSelectionProvider() {
        return selectionProvider;
    }

    @Override
    public void setSelectionProvider(ISelectionProvider provider) {
        this.selectionProvider = provider;
    }

    @Override
    public String getId() {
        return "embedded.editor";
    }

    @Override
    public String getPluginId() {
        return "host";
    }

    @Override
    public String getRegisteredName() {
        return "Embedded editor";
    }

    @Override
    public IEditorActionBarContributor getActionBarContributor() {
        return null;
    }

    /**
     * This stub gives no action bars, while the host's embedded site gives its own, so an editor
     * here cannot add actions to them.
     */
    @Override
    public IActionBars getActionBars() {
        return null;
    }

    @Override
    public void registerContextMenu(MenuManager menuManager, ISelectionProvider selectionProvider, boolean includeEditorInput) {
    }

    @Override
    public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider, boolean includeEditorInput) {
    }

    @Override
    public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider) {
    }

    @Override
    public void registerContextMenu(MenuManager menuManager, ISelectionProvider selectionProvider) {
    }

    @Override
    public IKeyBindingService getKeyBindingService() {
        return null;
    }

    @Override
    public IWorkbenchPart getPart() {
        return null;
    }

    @Override
    public IWorkbenchPage getPage() {
        return null;
    }

    @Override
    public IWorkbenchWindow getWorkbenchWindow() {
        return null;
    }

    /**
     * Service lookups give null here and hasService gives false, while the host's site passes them
     * on to its parent site.
     */
    @Override
    public <T> T getService(Class<T> api) {
        return null;
    }

    @Override
    public boolean hasService(Class<?> api) {
        return false;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }
}
