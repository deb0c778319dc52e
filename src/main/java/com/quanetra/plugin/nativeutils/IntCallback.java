package com.quanetra.plugin.nativeutils;

/**
 * Registered by the game to receive an int result, such as the notch height.
 */
public interface IntCallback {
    void onCallback(int value);
}
