package com.renritor.ee.runtime;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.launcher.RuntimeBootstrap;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.rcp.RCPProject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Base of the UI tests: the runtime booted once in a temporary home, a display on the test thread,
 * and a script that drives the modal dialogs a call opens.
 */
public abstract class UITest {

    protected static Display display;
    protected static Path home;

    /**
     * Titles of the dialogs the script handled, in order; a new dialog that no step expected is
     * closed and listed too.
     */
    protected final List<String> seen = new ArrayList<>();
    private final Deque<Step> steps = new ArrayDeque<>();

    private record Step(String title, Consumer<Shell> action) {
    }

    @BeforeAll
    static void startHost() throws Exception {
        if (display == null) {
            home = Files.createTempDirectory("ui-test-home");
            RuntimeBootstrap.start(home);
            display = Display.getDefault();
        }
    }

    private boolean polling;
    /**
     * The dialog whose step is queued and has not run yet: until it runs, the dialog still shows
     * with its title and must not take the next step too.
     */
    private Shell queued;

    @BeforeEach
    void startPolling() {
        polling = true;
        display.timerExec(50, this::poll);
    }

    @AfterEach
    void closeShells() {
        polling = false;
        while (display.readAndDispatch()) {
            // run what the test left queued before its windows go
        }
        for (Shell shell : display.getShells()) {
            shell.dispose();
        }
        assertTrue(steps.isEmpty(), "Dialogs that never opened: " + steps);
    }

    /**
     * When a dialog with this title opens, runs the action on it. Steps run in order.
     */
    public UITest when(String title, Consumer<Shell> action) {
        steps.add(new Step(title, action));
        return this;
    }

    private void poll() {
        if (!polling) {
            return;
        }
        display.timerExec(50, this::poll);
        for (Shell shell : display.getShells()) {
            if (!shell.isVisible() || shell.getText().isEmpty() || hasVisibleChild(shell)
                || shell.getData() instanceof ProgressMonitorDialog) {
                continue;
            }
            Step step = steps.peek();
            if (step != null && shell != queued && shell.getText().equals(step.title)) {
                steps.poll();
                seen.add(shell.getText());
                queued = shell;
                display.asyncExec(() -> {
                    queued = null;
                    step.action.accept(shell);
                });
            } else if (shell.getData("seen") == null) {
                seen.add(shell.getText());
                shell.setData("seen", true);
                shell.close();
                continue;
            }
            shell.setData("seen", true);
        }
    }

    private static boolean hasVisibleChild(Shell shell) {
        for (Shell child : shell.getShells()) {
            if (child.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new project of the workspace, open, with its connections loaded.
     */
    protected static RCPProject project(String name) throws Exception {
        RCPProject project = DBPPlatformDesktop.getInstance().getWorkspace().createProject(name);
        project.ensureOpen();
        return project;
    }

    /**
     * Opens a preference page in a preference dialog that does not block.
     */
    protected static PreferenceDialog openPage(IPreferencePage page) {
        PreferenceManager manager = new PreferenceManager();
        manager.addToRoot(new PreferenceNode("page", page));
        PreferenceDialog dialog = new PreferenceDialog(null, manager);
        dialog.setBlockOnOpen(false);
        dialog.create();
        dialog.getShell().setText("Page under test");
        dialog.getShell().setData("seen", true);
        dialog.open();
        return dialog;
    }

    protected static void press(Shell shell, String label) {
        Button button = find(shell, Button.class, b -> label.equals(b.getText().replace("&", "")));
        if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
            button.setSelection(!button.getSelection());
        }
        button.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * The texts of the labels in a dialog, joined by new lines.
     */
    protected static String texts(Shell shell) {
        StringBuilder result = new StringBuilder();
        for (Label label : findAll(shell, Label.class, l -> true)) {
            result.append(label.getText()).append('\n');
        }
        for (Text text : findAll(shell, Text.class, t -> true)) {
            result.append(text.getText()).append('\n');
        }
        return result.toString();
    }

    /**
     * The control that follows the label with this text.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Control> T field(Composite parent, String label) {
        Label found = find(parent, Label.class, l -> label.equals(l.getText()));
        Control[] siblings = found.getParent().getChildren();
        return (T) siblings[java.util.Arrays.asList(siblings).indexOf(found) + 1];
    }

    protected static void select(Combo combo, String item) {
        combo.select(combo.indexOf(item));
        combo.notifyListeners(SWT.Selection, new Event());
    }

    protected static void click(Composite parent, String toolTip) {
        for (ToolBar bar : findAll(parent, ToolBar.class, b -> true)) {
            for (ToolItem item : bar.getItems()) {
                if (toolTip.equals(item.getToolTipText())) {
                    item.notifyListeners(SWT.Selection, new Event());
                    return;
                }
            }
        }
        throw new AssertionError("No tool item " + toolTip);
    }

    protected static void type(Shell shell, int index, String value) {
        List<Text> texts = findAll(shell, Text.class, t -> true);
        texts.get(index).setText(value);
    }

    protected static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> filter) {
        List<T> found = findAll(parent, type, filter);
        assertTrue(!found.isEmpty(), "No " + type.getSimpleName() + " in " + parent);
        return found.get(0);
    }

    protected static <T extends Control> List<T> findAll(Composite parent, Class<T> type, Predicate<T> filter) {
        List<T> result = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && filter.test(type.cast(child))) {
                result.add(type.cast(child));
            }
            if (child instanceof Composite) {
                result.addAll(findAll((Composite) child, type, filter));
            }
        }
        return result;
    }
}
