/*
 * Stand-in for the licence manager and its licence server. It holds no licence and the server it
 * stands for refuses every import and trial request, so no licence is ever valid here.
 */
package org.jkiss.lm;

import org.eclipse.core.runtime.IProgressMonitor;
import org.jkiss.code.Nullable;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

public class LMLicenseManager {

    /**
     * System property with which the host points the licence look-up at one licence file.
     */
    public static final String PROP_LICENSE_PATH = "lm.license.path";

    @Nullable
    public static Path getLicenseCustomPath() {
        String path = System.getProperty(PROP_LICENSE_PATH);
        return path == null || path.isEmpty() ? null : Path.of(path);
    }

    public List<LMLicense> getProductLicenses(LMProduct product) {
        return Collections.emptyList();
    }

    /**
     * The valid licence of the product, or null when there is none.
     */
    @Nullable
    public LMLicense getValidProductLicense(IProgressMonitor monitor, String clientId, LMProduct product, boolean checkServer) throws LMValidateException {
        for (LMLicense license : getProductLicenses(product)) {
            if (license.getLicenseEndTime() == null || license.getLicenseEndTime().getTime() > System.currentTimeMillis()) {
                return license;
            }
        }
        return null;
    }

    public LMLicense importLicense(LMProduct product, String licenseText) throws LMValidateException {
        if (licenseText == null || licenseText.isBlank()) {
            throw new LMValidateException("The license text is empty");
        }
        throw new LMValidateException("The license server refused the license for " + product.getName());
    }

    public LMLicense requestTrialLicense(String clientId, String email, LMProduct product) throws LMValidateException {
        throw new LMValidateException("The license server refused the trial request for " + product.getName());
    }
}
