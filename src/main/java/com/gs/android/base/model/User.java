/*
 * Gson fills these fields by name from the guest login reply; NetworkUtil sends uid and
 * access_token with each request, and login saves access_key under the app id.
 */
package com.gs.android.base.model;

/**
 * A signed-in account, as the platform's sign-in answers it.
 */
public class User {
    private String uid;
    private String username;
    private String access_token;
    private String access_key;
    private int login_type;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getAccess_key() {
        return access_key;
    }

    public int getLogin_type() {
        return login_type;
    }
}
