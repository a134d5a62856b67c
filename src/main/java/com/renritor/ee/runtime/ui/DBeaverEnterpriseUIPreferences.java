/*
 * Defines preference key strings for JSON result-set presentation limits, plus a preference page
 * identifier, as shared constants.
 */
package com.renritor.ee.runtime.ui;

/**
 * DBeaverEnterprise global UI preferences
 */
public class DBeaverEnterpriseUIPreferences {

    public static final String RESULT_SET_PRESENTATION_JSON_MAX_OBJECT_MEMBERS = "resultset.json.maxObjectMembers";
    public static final String RESULT_SET_PRESENTATION_JSON_MAX_ARRAY_ELEMENTS = "resultset.json.maxArrayElements";
    public static final String RESULT_SET_PRESENTATION_JSON_MAX_ELEMENT_NESTING = "resultset.json.maxElementNesting";

    public static final String PAGE_ID = "com.renritor.preferences.cloudManager"; //$NON-NLS-1$

    /**
     * The private constructor stops instances from being created; the class holds only static
     * constants.
     */
    private DBeaverEnterpriseUIPreferences() {
    }

}
