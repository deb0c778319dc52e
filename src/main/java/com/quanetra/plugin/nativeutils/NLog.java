/*
 * Wraps android.util.Log under one fixed tag, with a short method per level that funnels into
 * logCommon. logCommon drops messages below the public curLogLevel threshold and can prefix the
 * caller's class and method, found by walking the stack past NLog's own frames. It then dispatches
 * to the matching Log call.
 */
package com.quanetra.plugin.nativeutils;

import android.util.Log;

public class NLog {
    public static final String TAG = "OceanSdk";

    /**
	Emergency system is unusable
    */
    public static void wtf(String message) {
        logCommon(Log.ASSERT, message, false);
    }

    public static void wtf(String message, boolean addCallerInfo) {
        logCommon(Log.ASSERT, message, addCallerInfo);
    }

    protected static String addCallerInfo(String message) {
        // The trace starts inside this method, so index 0 is always an NLog frame, and the loop
        // skips at least that one.
        Throwable throwable = new Throwable().fillInStackTrace();
        // The first frame outside NLog (this method, logCommon and the wrappers such as d()) is the caller.
        StackTraceElement[] trace = throwable.getStackTrace();
        int frame = 0;
        while (trace[frame].getClassName().equals(NLog.class.getName())) frame++;
        StackTraceElement stackTraceElement = trace[frame];
        // Gives a prefix of the fully qualified class and method without a line number, so a call
        // from onCreate in a.b.MainActivity logs "a.b.MainActivity.onCreate(): msg".
        String caller = stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + "(): ";
        message = caller + message;
        return message;
    }

    public static void d(String message) {
        logCommon(Log.DEBUG, message, false);
    }

    public static void d(String message, boolean addCallerInfo) {
        logCommon(Log.DEBUG, message, addCallerInfo);
    }

    public static void e(String message) {
        logCommon(Log.ERROR, message, false);
    }

    public static void e(String message, boolean addCallerInfo) {
        logCommon(Log.ERROR, message, addCallerInfo);
    }

    public static void i(String message) {
        logCommon(Log.INFO, message, false);
    }

    public static void i(String message, boolean addCallerInfo) {
        logCommon(Log.INFO, message, addCallerInfo);
    }

    public static void logCommon(int level, String message, boolean addCallerInfo) {
        // Log levels rise from VERBOSE (2) to ASSERT (7), so with the default DEBUG threshold
        // verbose messages are dropped and every other level passes.
        if (level < curLogLevel) return;
        if (addCallerInfo) {
            message = addCallerInfo(message);
        }

        switch(level) {
            case Log.ASSERT:
                android.util.Log.wtf(TAG, message);
                break;
            case Log.DEBUG:
                android.util.Log.d(TAG, message);
                break;
            case Log.ERROR:
                android.util.Log.e(TAG, message);
                break;
            case Log.INFO:
                android.util.Log.i(TAG, message);
                break;

            case Log.VERBOSE:
                android.util.Log.v(TAG, message);
                break;

            case Log.WARN:
                android.util.Log.w(TAG, message);
                break;

            // An unknown level is still logged, at warning level, unless it fell below the
            // threshold above.
            default:
		       android.util.Log.w(TAG, message);
		   break;
        }
    }

    public static void v(String message) {
        logCommon(Log.VERBOSE, message, false);
    }

    public static void v(String message, boolean addCallerInfo) {
        logCommon(Log.VERBOSE, message, addCallerInfo);
    }

    public static void w(String message) {
        logCommon(Log.WARN, message, false);
    }

    public static void w(String message, boolean addCallerInfo) {
        logCommon(Log.WARN, message, addCallerInfo);
    }

    /**
     * Public and mutable, so callers can raise it, for example to Log.WARN, to silence debug and
     * info output from every wrapper at once.
     */
    public static int curLogLevel = Log.DEBUG;
}
