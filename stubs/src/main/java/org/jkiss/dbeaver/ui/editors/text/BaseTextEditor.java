/*
 * Stand-in for the host platform's text editor: a text widget over the input's text, and a save
 * that writes it back to the input.
 */
package org.jkiss.dbeaver.ui.editors.text;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.jkiss.dbeaver.ui.editors.StringEditorInput;

public class BaseTextEditor extends EditorPart {

    /**
     * The editor's view of its text.
     */
    public static class TextViewer {
        private final StyledText textWidget;

        TextViewer(StyledText textWidget) {
            this.textWidget = textWidget;
        }

        public StyledText getTextWidget() {
            return textWidget;
        }
    }

    private TextViewer textViewer;
    private boolean dirty;

    public TextViewer getTextViewer() {
        return textViewer;
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        if (!(input instanceof StringEditorInput)) {
            throw new PartInitException("Unsupported editor input: " + input);
        }
        setSite(site);
        setInput(input);
    }

    @Override
    public void createPartControl(Composite parent) {
        StyledText text = new StyledText(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setText(((StringEditorInput) getEditorInput()).getText());
        // The dirty flag changes without firePropertyChange(PROP_DIRTY), so listeners are not
        // told. The platform's text editors do announce each change of dirty state.
        text.addModifyListener(e -> dirty = true);
        textViewer = new TextViewer(text);
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        ((StringEditorInput) getEditorInput()).setText(textViewer.getTextWidget().getText());
        dirty = false;
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void setFocus() {
        textViewer.getTextWidget().setFocus();
    }
}
