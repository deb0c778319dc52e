package com.gs.android.base.model;

/**
 * A telephone zone: its calling code and its name.
 */
public class CountryCode {
    private String country_id;
    private String cname;

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }
}
