/*
 * Example plug-in (not the product): shows a few JSON rows in the document presentation. Like the
 * host's start, it boots the runtime and checks the product licence first, and shows the documents
 * only with a valid licence.
 * Run it with: mvn -B -q compile exec:exec -Dlauncher.main=example.documents.DocumentExample
 */
package example.documents;

import com.renritor.ee.runtime.ui.lm.LicenseManagerUIUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.launcher.HostLauncher;
import org.jkiss.dbeaver.launcher.RuntimeBootstrap;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetRow;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentExample {

    /**
     * Rows of documents: one per person, and a new one held as text content.
     */
    public static ResultSetModel sampleModel() {
        DBDAttributeBinding documentColumn = new DBDAttributeBinding(0);
        List<ResultSetRow> rows = new ArrayList<>();
        String[][] people = {{"ada", "Ada", "London"}, {"alan", "Alan", "Manchester"}, {"grace", "Grace", "Arlington"}};
        for (String[] person : people) {
            Map<String, Object> address = new LinkedHashMap<>();
            address.put("city", person[2]);
            address.put("zip", 1000 + rows.size());
            Map<String, Object> document = new LinkedHashMap<>();
            document.put("_id", person[0]);
            document.put("name", person[1]);
            document.put("address", address);
            document.put("tags", new ArrayList<>(List.of("math", "computing")));
            rows.add(new ResultSetRow(rows.size(), new Object[] {new JsonDocument(document, new Date(0))}));
        }
        ResultSetRow added = new ResultSetRow(rows.size(), new Object[] {new JsonContent("{\"_id\": \"text\", \"note\": \"held as content\"}")});
        added.setState(ResultSetRow.STATE_ADDED);
        rows.add(added);
        return new ResultSetModel(rows, documentColumn);
    }

    public static void main(String[] args) throws Exception {
        RuntimeBootstrap.start(HostLauncher.DEFAULT_HOME);
        Display display = new Display();
        Shell shell = new Shell(display);
        if (LicenseManagerUIUtils.checkLicense(new NullProgressMonitor(), shell) != null) {
            shell.setText("Documents");
            shell.setLayout(new GridLayout(1, false));
            ExamplePresentation presentation = new ExamplePresentation();
            presentation.createPresentation(new ExampleController(shell, sampleModel(), args.length > 0 && args[0].equals("record")), shell);
            presentation.refreshData(true, false, false);
            shell.setSize(700, 600);
            shell.open();
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }
        display.dispose();
        System.exit(0);
    }
}
