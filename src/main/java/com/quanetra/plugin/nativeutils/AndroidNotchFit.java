/*
 * Two entry points hand an activity to the NotchFit library, one with the full-screen screen type
 * and one with the translucent type, and report an int back through an IntCallback. Each posts its
 * work to the UI thread, and the report then comes from the library's onNotchReady with the value
 * read from the NotchProperty.
 */
package com.quanetra.plugin.nativeutils;

import android.app.Activity;
import android.util.Log;

import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public class AndroidNotchFit {
    /**
     * Returns at once on a null activity, so in that case the callback never fires; a null
     * callback is allowed and only skips the report.
     */
    public static void notchFitFullScreen(final Activity activity, final IntCallback callback) {
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotchFit.a(activity, NotchScreenType.FULL_SCREEN, new OnNotchCallBack() {
                    @Override
                    public void onNotchReady(NotchProperty notchProperty) {
                        int height = notchProperty.d();

                        Log.e("--notchfit ", String.valueOf(notchProperty.d()));
                        // The same value is logged at error level before it is passed on.
                        if (callback != null)
                            callback.onCallback(height);
                    }
                });
            }
        });
    }

    /**
     * Same flow as notchFitFullScreen; only the NotchScreenType handed to the library differs.
     */
    public static void notchFitTranslucent(final Activity activity, final IntCallback callback) {
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotchFit.a(activity, NotchScreenType.TRANSLUCENT, new OnNotchCallBack() {
                    @Override
                    public void onNotchReady(NotchProperty notchProperty) {
                        int height = notchProperty.d();

                        Log.e("--notchfit ", String.valueOf(notchProperty.d()));
                        if (callback != null)
                            callback.onCallback(height);
                    }
                });
            }
        });
    }
}
