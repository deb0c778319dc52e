/*
 * Static holder of the merchant, app and server ids from GameSDK.init and of the SDK language.
 * NetworkUtil reads all four into every request's form, so they are null until init runs (lang
 * until setLang), and null fields are then left out of the form.
 */
package com.gs.android.base.model;

import android.content.Context;

/**
 * The game's identity on the platform, set by GameSDK.init, and the language the SDK speaks.
 */
public class GameModel {
    private static Context applicationContext;
    private static String merchantId;
    private static String appId;
    private static String serverId;
    private static String lang;

    public static void init(Context context, String merchant_id, String app_id, String server_id) {
        // Keeps the application context rather than the activity, so it stays usable after that
        // activity ends.
        applicationContext = context.getApplicationContext();
        merchantId = merchant_id;
        appId = app_id;
        serverId = server_id;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getMerchantId() {
        return merchantId;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getServerId() {
        return serverId;
    }

    public static String getLang() {
        return lang;
    }

    public static void setLang(String language) {
        lang = language;
    }
}
