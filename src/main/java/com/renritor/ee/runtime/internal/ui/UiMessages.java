/*
 * Holds the localized texts of the product's user interface as public static strings, filled once
 * from a properties bundle when the class is first loaded. Callers read a field such as
 * UiMessages.vault_token_label directly; no instance is ever made. The Eclipse NLS loader matches
 * each field to the bundle key with the same name, so the field list and the properties file must
 * be kept in step.
 */
package com.renritor.ee.runtime.internal.ui;

import org.eclipse.osgi.util.NLS;

public class UiMessages extends NLS {

    /**
     * The base name of the properties bundle, in dotted form; NLS looks for UiMessages.properties
     * in this package and for its locale variants.
     */
    private static final String BUNDLE_NAME = "com.renritor.ee.runtime.internal.ui.UiMessages"; //$NON-NLS-1$

    /**
     * Each field name is also its key in the bundle. Renaming a field without renaming the key
     * leaves the field without a loaded text, and NLS logs the missing key. The fields must stay
     * public, static and non-final so the loader can assign them.
     */
    public static String DBeaverEnterpriseUI_e_lm_internal_message;
    public static String DBeaverEnterpriseUI_e_lm_internal_title;
    public static String DBeaverEnterpriseUI_license_accepted_message;
    public static String DBeaverEnterpriseUI_license_accepted_title;
    public static String DBeaverEnterpriseUI_license_info_message;
    public static String DBeaverEnterpriseUI_license_info_title;
    public static String DBeaverEnterpriseUI_trial_accepted_message;
    public static String DBeaverEnterpriseUI_trial_accepted_title;
    /**
     * Fields are kept in name order, which makes a missing or duplicate key easy to spot against
     * the sorted properties file.
     */
    public static String cyberark_account_label;
    public static String cyberark_api_key_label;
    public static String cyberark_global_configuration_label;
    public static String cyberark_policy_branch_label;
    public static String cyberark_server_url_label;
    public static String cyberark_trust_certificate_label;
    public static String cyberark_username_label;
    public static String pref_page_kubectl_path_tip;
    public static String pref_page_project_security_project_password_change_confirm_message;
    public static String pref_page_project_security_project_password_change_confirm_title;
    public static String pref_page_project_security_project_password_changed_label;
    public static String pref_page_project_security_project_password_clear_label;
    public static String pref_page_project_security_project_password_configuration_encrypt_details;
    public static String pref_page_project_security_project_password_configuration_encrypt_label;
    public static String pref_page_project_security_project_password_configuration_encrypt_tooltip;
    public static String pref_page_project_security_project_password_confirm_clear_label;
    public static String pref_page_project_security_project_password_confirm_clear_title;
    public static String pref_page_project_security_project_password_datasource_not_loaded_error;
    public static String pref_page_project_security_project_password_details;
    public static String pref_page_project_security_project_password_label;
    public static String pref_page_project_security_project_password_remove_confirm_message;
    public static String pref_page_project_security_project_password_remove_confirm_title;
    public static String pref_page_project_security_project_password_resolve_error_details;
    public static String pref_page_project_security_project_password_resolve_error_message;
    public static String pref_page_project_security_project_password_resolve_error_title;
    public static String pref_page_project_security_project_password_set_confirm_message;
    public static String pref_page_project_security_project_password_set_confirm_title;
    public static String pref_page_project_security_project_password_set_label;
    public static String pref_page_project_security_project_password_validation_message;
    public static String pref_page_project_security_project_password_validation_service_error_message;
    public static String pref_page_project_security_project_password_validation_service_error_title;
    public static String pref_page_project_security_project_password_validation_title;
    public static String pref_page_resultset_presentation_json_collapse_arrays_label;
    public static String pref_page_resultset_presentation_json_collapse_arrays_tip;
    public static String pref_page_resultset_presentation_json_collapse_nested_objects_label;
    public static String pref_page_resultset_presentation_json_collapse_nested_objects_tip;
    public static String pref_page_resultset_presentation_json_collapse_objects_label;
    public static String pref_page_resultset_presentation_json_collapse_objects_tip;
    public static String pref_page_resultset_presentation_json_group;
    public static String pref_page_security_change_password_button;
    public static String pref_page_security_check_bouncy_castle;
    public static String pref_page_security_data_database_credentials;
    public static String pref_page_security_data_database_credentials_hint;
    public static String pref_page_security_data_global;
    public static String pref_page_security_data_global_hint;
    public static String pref_page_security_group_encryption_method;
    public static String pref_page_security_group_provider;
    public static String pref_page_security_group_secret_data;
    public static String pref_page_security_group_secret_data_hint;
    public static String pref_page_security_group_secret_type_hint;
    public static String pref_page_security_recover_password_button;
    public static String pref_page_security_remove_password_button;
    public static String pref_page_security_remove_password_text;
    public static String pref_page_security_remove_password_title;
    public static String pref_page_security_secure_storage_button;
    public static String pref_page_security_text_bouncy_castle;
    public static String pref_page_trust_button_delete;
    public static String pref_page_trust_button_import;
    public static String pref_page_trust_dialog_confirm_delete_message;
    public static String pref_page_trust_dialog_confirm_delete_title;
    public static String pref_page_trust_dialog_restart_message;
    public static String pref_page_trust_dialog_restart_title;
    public static String pref_page_trust_table_entry;
    public static String pref_page_trust_table_expiry;
    public static String pref_page_trust_table_key_size;
    public static String pref_page_trust_table_last_modified;
    public static String pref_page_trust_table_type;
    public static String pref_page_trust_table_validity;
    public static String vault_auth_type_label;
    public static String vault_jwt_group_label;
    public static String vault_jwt_provider_label;
    public static String vault_jwt_provider_tooltip;
    public static String vault_jwt_role_label;
    public static String vault_jwt_role_tooltip;
    public static String vault_oauth_auth_url_label;
    public static String vault_oauth_callback_port_label;
    public static String vault_oauth_callback_url_label;
    public static String vault_oauth_client_id_label;
    public static String vault_oauth_client_secret_label;
    public static String vault_oauth_group_label;
    public static String vault_oauth_token_url_label;
    public static String vault_password_group_label;
    public static String vault_password_label;
    public static String vault_server_url_label;
    public static String vault_token_group_label;
    public static String vault_token_label;
    public static String vault_username_label;

    static {
        // Runs once, when the class is first used, so every field is filled before any caller can
        // read it.
        NLS.initializeMessages(BUNDLE_NAME, UiMessages.class);
    }

    /**
     * The class only carries static texts, so it is never instantiated.
     */
    private UiMessages() {
    }
}
