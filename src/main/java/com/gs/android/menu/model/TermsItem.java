/*
 * Holds one agreement entry: its type, the text to show, the URL of the full terms and the
 * must-select value. It has getters only, so its private fields are set by whatever builds it.
 */
package com.gs.android.menu.model;

/**
 * One item of the terms config's agreement_config_list.
 */
public class TermsItem {
    private int agreement_type;
    private String show_content;
    private String agreement_detail_url;
    private int must_select;

    public int getAgreement_type() {
        return agreement_type;
    }

    public String getShow_content() {
        return show_content;
    }

    public String getAgreement_detail_url() {
        return agreement_detail_url;
    }

    public int getMust_select() {
        return must_select;
    }

    @Override
    public String toString() {
        // Lists all four fields, which is useful when logging a parsed config.
        return "TermsItem{agreement_type=" + agreement_type + ", show_content=" + show_content
                + ", agreement_detail_url=" + agreement_detail_url + ", must_select=" + must_select + "}";
    }
}
