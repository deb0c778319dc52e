/*
 * Looks up the host app's resource ids by name and type in the app's own package, using
 * Resources.getIdentifier. The public getters differ only in the type string they pass. A name
 * that is missing gives 0 rather than an exception, so a caller must check for 0 before using the
 * id. For example, getStringId(context, "gs_string_load_failed") returns 0 if the app has no such
 * string.
 */
package com.gs.android.base.utils;

import android.content.Context;

/**
 * Finds the app's resources by name, so the SDK needs no R of its own.
 */
public class ResourceUtil {
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getBoolId(Context context, String name) {
        return getIdentifier(context, name, "bool");
    }
}
