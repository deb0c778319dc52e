/*
 * Reads device status on demand: battery level and charging state from the sticky battery
 * broadcast, a Wi-Fi signal bucket from WifiManager, and the full display size. Each method is a
 * stateless static query that uses the activity only for its context or window manager.
 */
package com.quanetra.plugin.nativeutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.view.Display;

public class DeviceState {

    /** 获取设备当前的电池电量 */
    public static int getBatteryLevel(Activity activity) {
        // Registering a null receiver registers nothing and just returns the last sticky battery
        // broadcast. The level extra defaults to -1 when absent, and it is returned as-is without
        // dividing by EXTRA_SCALE.
        return activity.getApplicationContext().
                registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).
                getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    /** 获取设备充电状态
     * return: 0-unplugged, 1-charging, 2-full, -1 otherwise
     * */
    public static int getBatteryState(Activity activity) {
        Intent intent = activity.getApplicationContext().
                registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int chargeState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Any status outside the listed cases, including BATTERY_STATUS_UNKNOWN and the -1
        // default, leaves the result at -1.
        int result = -1;
        switch (chargeState) {
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
            {
                result = 0;
                break;
            }

            case BatteryManager.BATTERY_STATUS_CHARGING:
            {
                result = 1;
                break;
            }

            case BatteryManager.BATTERY_STATUS_FULL:
            {
                result = 2;
                break;
            }
        }

        return result;
    }

    /** 获取当前网络连接的信号 */
    public static int getWIFISignalStrength(Activity activity) {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        int rssi = info.getRssi();
        // Buckets the RSSI into 5 levels, 0 for the weakest through 4 for the strongest.
        return WifiManager.calculateSignalLevel(rssi, 5);
    }

    /** 获取屏幕物理分辨率 */
    public static String getPhysicalScreenResolution(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // getRealSize counts areas such as the system bars, so the string is the full panel size,
        // for example "1080x2340".
        display.getRealSize(point);
        int width = point.x;
        int height = point.y;
        return String.format("%dx%d", width, height);
    }
}
