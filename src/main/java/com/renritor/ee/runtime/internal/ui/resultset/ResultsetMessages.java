/*
 * Holds the localized texts of the result set document views as public static strings. NLS fills
 * each field from the properties bundle key of the same name when the class is first loaded.
 */
package com.renritor.ee.runtime.internal.ui.resultset;

import org.eclipse.osgi.util.NLS;

public class ResultsetMessages extends NLS {

    /**
     * Dotted base name of the properties file that sits in this package.
     */
    private static final String BUNDLE_NAME = "com.renritor.ee.runtime.internal.ui.resultset.ResultsetMessages"; //$NON-NLS-1$

    /**
     * Field names double as bundle keys and must match the properties file exactly.
     */
    public static String AbstractDocumentPresentation_e_cannot_init_document;
    public static String AbstractDocumentPresentation_e_editor_open_message;
    public static String AbstractDocumentPresentation_e_editor_open_title;
    public static String DocumentFrame_button_cancel_text;
    public static String DocumentFrame_button_save_text;
    public static String DocumentFrame_e_no_document_attribute;
    public static String DocumentFrame_e_no_storage;
    public static String DocumentFrame_e_null_doc_message;
    public static String DocumentFrame_e_null_doc_title;
    public static String DocumentFrame_e_saving_doc_message;
    public static String DocumentFrame_e_saving_doc_title;

    static {
        // Runs once, when the class is first used, before any field can be read.
        NLS.initializeMessages(BUNDLE_NAME, ResultsetMessages.class);
    }

    /**
     * Only static texts, so the class is never instantiated.
     */
    private ResultsetMessages() {
    }
}
