/*
 * Logging helpers. The v, d, w, i and e wrappers print to Logcat only while DEBUG is set, and
 * their one-argument forms use the tag "GSSdk". The stack-trace methods also build a short report
 * of the throwable and post it through CollectionApi.errorLog, but only when GameModel holds an
 * application context and a network is available at call time. Reports are built and sent on one
 * shared background thread, so they run one at a time in the order queued.
 */
package com.gs.android.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.GameModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogUtils {
    /**
     * Starts false, so nothing reaches Logcat until it is set.
     */
    public static boolean DEBUG;
    private static final String TAG = "GSSdk", PACKAGE = "";
    /**
     * A single worker keeps error uploads off the caller's thread and runs them strictly in
     * sequence.
     */
    private final static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (DEBUG)
            Log.v(tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG)
            Log.d(tag, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG)
            Log.w(tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG)
            Log.i(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG)
            Log.e(tag, msg);
    }

    public static void printExceptionStackTrace(Exception e) {
        printExceptionStackTrace("", e);
    }

    /**
     * Only the null check, the DEBUG print and the network check run on the caller's thread;
     * failures in the network check or in queuing are swallowed.
     */
    public static void printExceptionStackTrace(final String location, final Exception e) {
        if (e == null) {
            return;
        }
        if (DEBUG) {
            e.printStackTrace();
        }
        try {
            final Context context = GameModel.getApplicationContext();
            if (context == null)
                return;
            // getActiveNetworkInfo gives null with no default network, and isAvailable screens out
            // unusable ones, so errors raised while offline are dropped, not queued.
            NetworkInfo netInfo = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (netInfo == null)
                return;
            if (!netInfo.isAvailable())
                return;

            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The report lists the throwable, then its direct cause if any, then
                    // Class.method for each frame whose class name starts with PACKAGE, with that
                    // prefix cut. Every part ends in ';', e.g. "java.io.IOException:
                    // timeout;<class>.<method>;".
                    StackTraceElement[] n = e.getStackTrace();
                    StringBuilder sb = new StringBuilder();
                    sb.append(e.toString());
                    sb.append(';');
                    if (e.getCause() != null) {
                        sb.append(e.getCause().toString());
                        sb.append(';');
                    }
                    for (StackTraceElement it : n) {
                        String str = it.getClassName();
                        if (str.startsWith(PACKAGE)) {
                            str = it.getMethodName();
                            sb.append(it.getClassName().replace(PACKAGE, ""));
                            sb.append('.');
                            sb.append(str);
                            sb.append(';');
                        }
                    }
                    CollectionApi.errorLog(location, sb.toString());
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Both shorter forms upload, passing is2NET as true; the one-argument form uses an empty
     * location.
     */
    public static void printThrowableStackTrace(Throwable e) {
        printThrowableStackTrace("", e, true);
    }

    public static void printThrowableStackTrace(String location, Throwable e) {
        printThrowableStackTrace(location, e, true);
    }

    /**
     * is2NET only decides the upload: with false, the report is still assembled on the background
     * thread but not sent, and DEBUG printing still happens.
     */
    public static void printThrowableStackTrace(final String location, final Throwable e,
                                                final boolean is2NET) {
        if (e == null) {
            return;
        }
        if (DEBUG) {
            e.printStackTrace();
        }
        try {
            final Context context = GameModel.getApplicationContext();
            if (context == null)
                return;
            NetworkInfo netInfo = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (netInfo == null)
                return;
            if (!netInfo.isAvailable())
                return;

            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    StackTraceElement[] n = e.getStackTrace();
                    StringBuilder sb = new StringBuilder();
                    sb.append(e.toString());
                    sb.append(';');
                    if (e.getCause() != null) {
                        sb.append(e.getCause().toString());
                        sb.append(';');
                    }
                    for (StackTraceElement it : n) {
                        String str = it.getClassName();
                        if (str.startsWith(PACKAGE)) {
                            str = it.getMethodName();
                            sb.append(it.getClassName().replace(PACKAGE, ""));
                            sb.append('.');
                            sb.append(str);
                            sb.append(';');
                        }
                    }
                    if (is2NET) {
                        CollectionApi.errorLog(location, sb.toString());
                    }
                }
            });
        } catch (Exception ex) {

        }
    }
}
