/*
 * Gson maps its fields by name, so is_read, terms_version and enable_night_push are also the JSON
 * keys; enable_night_push can be set but has no getter here.
 */
package com.gs.android.base.model;

/**
 * The player's answer to the game terms, saved as JSON.
 */
public class TermsReadModel {
    private boolean is_read;
    private String terms_version;
    private boolean enable_night_push;

    public boolean isIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public String getTerms_version() {
        return terms_version;
    }

    public void setTerms_version(String terms_version) {
        this.terms_version = terms_version;
    }

    public void setEnable_night_push(boolean enable_night_push) {
        this.enable_night_push = enable_night_push;
    }
}
