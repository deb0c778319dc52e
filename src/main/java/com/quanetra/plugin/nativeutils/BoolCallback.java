package com.quanetra.plugin.nativeutils;

/**
 * Registered by the game to receive a yes or no answer, such as a confirm box button.
 */
public interface BoolCallback {
    void onCallback(boolean value);
}
