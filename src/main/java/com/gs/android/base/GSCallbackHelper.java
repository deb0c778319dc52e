/*
 * Forwards each SDK result to the game's GSCallback, held in one static field. Every forwarder
 * checks that field for null, so a result with no callback installed is skipped instead of
 * throwing. Forwarders run on the caller's thread: platform request results arrive on the main
 * thread through BasicHttpCallback, while logout and switchAccount call in from whatever thread
 * the game used.
 */
package com.gs.android.base;

import android.os.Bundle;

import com.gs.android.GSCallback;

import java.util.List;

/**
 * Holds the game's GSCallback (set by GameSDK.init) and forwards each result to it. A result
 * before init is dropped.
 */
public class GSCallbackHelper {
    /**
     * Replaced, not chained, by setCallback, so a second GameSDK.init sends all later results only
     * to the newer callback.
     */
    private static GSCallback callback;

    public static void setCallback(GSCallback gsCallback) {
        callback = gsCallback;
    }

    public static void onLoginSuccess(Bundle bundle) {
        if (callback != null) callback.onLoginSuccess(bundle);
    }

    public static void onLoginFailure(int code, String msg) {
        if (callback != null) callback.onLoginFailure(code, msg);
    }

    public static void onPaySuccess(String orderId, String detail) {
        if (callback != null) callback.onPaySuccess(orderId, detail);
    }

    public static void onPayFailure(int code, String msg) {
        if (callback != null) callback.onPayFailure(code, msg);
    }

    public static void onGetUserInfoSuccess(Bundle bundle) {
        if (callback != null) callback.onGetUserInfoSuccess(bundle);
    }

    public static void onGetUserInfoFailure(int code, String msg) {
        if (callback != null) callback.onGetUserInfoFailure(code, msg);
    }

    public static void onQueryHistoryOrdersSuccess(String orders, String nextPageToken) {
        if (callback != null) callback.onQueryHistoryOrdersSuccess(orders, nextPageToken);
    }

    public static void onQueryHistoryOrdersFailure(int code, String msg) {
        if (callback != null) callback.onQueryHistoryOrdersFailure(code, msg);
    }

    public static void onLogout() {
        if (callback != null) callback.onLogout();
    }

    /**
     * Sent from BasicHttpCallback when the platform answers code 1001, ahead of that request's own
     * failure callback.
     */
    public static void onAccountInvalid() {
        if (callback != null) callback.onAccountInvalid();
    }

    public static void onSwitchAccount() {
        if (callback != null) callback.onSwitchAccount();
    }

    public static void onShareSuccess(int shareType, String msg) {
        if (callback != null) callback.onShareSuccess(shareType, msg);
    }

    /**
     * Named onShareFailed here but forwards to GSCallback.onShareFailure, keeping the argument
     * order shareType, code, msg.
     */
    public static void onShareFailed(int shareType, int code, String msg) {
        if (callback != null) callback.onShareFailure(shareType, code, msg);
    }

    public static void onQueryExchangeProductsSuccess(List<String> products) {
        if (callback != null) callback.onQueryExchangeProductsSuccess(products);
    }

    public static void onQueryExchangeProductsFailure(int code, String msg) {
        if (callback != null) callback.onQueryExchangeProductsFailure(code, msg);
    }

    public static void onReceiveExchangeProductSuccess(String orderId, String productId, String productInfo) {
        if (callback != null) callback.onReceiveExchangeProductSuccess(orderId, productId, productInfo);
    }

    public static void onReceiveExchangeProductFailure(int code, String msg) {
        if (callback != null) callback.onReceiveExchangeProductFailure(code, msg);
    }

    public static void onGameTermsSuccess(boolean nightPush) {
        if (callback != null) callback.onGameTermsSuccess(nightPush);
    }

    public static void onGameTermsRefuse() {
        if (callback != null) callback.onGameTermsRefuse();
    }

    public static void onGameTermsIgnore() {
        if (callback != null) callback.onGameTermsIgnore();
    }
}
