package com.gs.android.base.utils;

/**
 * Base64 text for Rsa's keys and results: decoding skips line breaks, encoding writes none.
 */
public class Base64 {
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
