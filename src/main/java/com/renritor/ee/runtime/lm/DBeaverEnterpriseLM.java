/*
 * Holds one shared license manager and the product it licenses, both created once when the class
 * loads and then read by every caller.
 */
package com.renritor.ee.runtime.lm;

import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.lm.LMLicenseManager;
import org.jkiss.lm.LMProduct;

/**
 * The product's license manager and the product it licenses.
 */
public class DBeaverEnterpriseLM {

    public static final String PRODUCT_ID = "enterprise-edition";

    public static final LMLicenseManager licenseManager = new LMLicenseManager();
    /**
     * Product name and version come from the running application.
     */
    public static final LMProduct activeProduct = new LMProduct(PRODUCT_ID, GeneralUtils.getProductName(), GeneralUtils.PRODUCT_VERSION);

    private DBeaverEnterpriseLM() {
    }
}
