package com.quanetra.plugin.oceansdk;

/**
 * Registered by the game to receive the platform layer's messages: the kind (init, loginFail,
 * sendToken, paySucc, payFail, logout, getCommonMsg) and its text.
 */
public interface NotifyCallback {
    void onCallback(String kind, String message);
}
