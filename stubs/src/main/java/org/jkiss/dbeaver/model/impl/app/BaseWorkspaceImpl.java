/*
 * Stand-in for the host platform's workspace base: the workspace information file in the
 * metadata folder.
 */
package org.jkiss.dbeaver.model.impl.app;

import org.jkiss.dbeaver.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class BaseWorkspaceImpl {

    private static final Log log = Log.getLog(BaseWorkspaceImpl.class);
    private static final String WORKSPACE_INFO_FILE = "workspace.properties";

    public static Properties readWorkspaceInfo(Path metadataFolder) {
        Properties props = new Properties();
        Path file = metadataFolder.resolve(WORKSPACE_INFO_FILE);
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                log.error("Error reading workspace info", e);
            }
        }
        return props;
    }

    public static void writeWorkspaceInfo(Path metadataFolder, Properties props) {
        try {
            Files.createDirectories(metadataFolder);
            try (OutputStream out = Files.newOutputStream(metadataFolder.resolve(WORKSPACE_INFO_FILE))) {
                props.store(out, null);
            }
        } catch (IOException e) {
            log.error("Error writing workspace info", e);
        }
    }
}
