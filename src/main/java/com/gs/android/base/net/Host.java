/*
 * Reads the platform base address from a string resource once in init; each request appends its
 * path directly to it, so both fields stay null until GameSDK.init runs.
 */
package com.gs.android.base.net;

import android.content.Context;

import com.gs.android.base.utils.ResourceUtil;

/**
 * The platform's addresses, from the app's settings (gs_platform_host).
 */
public class Host {
    public static String sdkHost;
    public static String contractsConfigHost;

    public static void init(Context context) {
        sdkHost = context.getString(ResourceUtil.getStringId(context, "gs_platform_host"));
        contractsConfigHost = sdkHost;
    }
}
