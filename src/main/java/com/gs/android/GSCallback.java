/*
 * Callbacks the game implements to receive each SDK result; GameSDK hands the instance to
 * GSCallbackHelper, which forwards results here, and results of platform requests arrive on the
 * main thread.
 */
package com.gs.android;

import android.os.Bundle;

import java.util.List;

/**
 * The game's receiver of every SDK result, given to GameSDK.init.
 */
public interface GSCallback {
    void onLoginSuccess(Bundle bundle);

    void onLoginFailure(int code, String msg);

    /**
     * detail is the whole create-order reply data as JSON text, order_id included.
     */
    void onPaySuccess(String orderId, String detail);

    void onPayFailure(int code, String errorMsg);

    void onGetUserInfoSuccess(Bundle bundle);

    void onGetUserInfoFailure(int errCode, String errMsg);

    void onQueryHistoryOrdersSuccess(String orders, String nextPageToken);

    void onQueryHistoryOrdersFailure(int errCode, String errMsg);

    void onLogout();

    void onUserUpgrade(Bundle bundle);

    /**
     * Called when the platform answers a request with code 1001, just before that request's own
     * failure callback.
     */
    void onAccountInvalid();

    void onShareSuccess(int shareType, String msg);

    void onShareFailure(int shareType, int errCode, String msg);

    void onQueryExchangeProductsSuccess(List<String> products);

    void onQueryExchangeProductsFailure(int errCode, String errMsg);

    void onReceiveExchangeProductSuccess(String orderId, String productId, String productInfo);

    void onReceiveExchangeProductFailure(int result, String msg);

    void onGameTermsSuccess(boolean nightPush);

    void onGameTermsRefuse();

    void onGameTermsIgnore();

    void onSwitchAccount();
}
