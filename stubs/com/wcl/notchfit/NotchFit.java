// Stand-in for the NotchFit library (a device's notch): sets the window full screen or with a
// translucent status bar, drawn into the notch area, and answers the height of the window's
// display cutout, 0 when there is none.
package com.wcl.notchfit;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public class NotchFit {
    public static void a(Activity activity, NotchScreenType type, OnNotchCallBack callBack) {
        Window window = activity.getWindow();
        window.addFlags(type == NotchScreenType.FULL_SCREEN
                ? WindowManager.LayoutParams.FLAG_FULLSCREEN : WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int height = 0;
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
            WindowInsets insets = window.getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) height = cutout.getSafeInsetTop();
        }
        callBack.onNotchReady(new NotchProperty(height));
    }
}
