package com.gs.android.base.model;

import android.content.Context;
import android.text.TextUtils;

import com.gs.android.base.utils.KeyUtils;
import com.gs.android.base.utils.SecurePreferences;

/**
 * The SDK's saved values, encrypted in the preferences named "login" with KeyUtils' key. Their
 * names stay plain, so that a value saved under an earlier key is found and its key recovered.
 */
public class SimpleDataModel {
    private final SecurePreferences preferences;

    public SimpleDataModel(Context context) {
        preferences = new SecurePreferences(context, "login", KeyUtils.getsInstance(context).getKey(), false);
    }

    protected String get(String key) {
        return preferences.getString(key);
    }

    // An empty value removes the key: SecurePreferences reads an empty value as a failed decrypt.
    protected void put(String key, String value) {
        preferences.put(key, TextUtils.isEmpty(value) ? null : value);
    }

    public String getAgreeTermsResult() {
        return get("agree_terms_result");
    }

    public void saveTermsAgreeResult(String result) {
        put("agree_terms_result", result);
    }

    public String getHistory_account() {
        return get("history_account");
    }

    public void saveHistoryAccounts(String accounts) {
        put("history_account", accounts);
    }

    public String getTouristToken() {
        return get("tourist_token");
    }

    public void putTouristToken(String token) {
        put("tourist_token", token);
    }
}
