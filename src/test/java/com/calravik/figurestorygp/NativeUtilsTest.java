/*
 * Tests the nativeutils helpers against Robolectric's shadows, using the harness's activity. It
 * covers notch fitting, device state, logging, location, permissions, dialogs, store and settings
 * intents, and system utilities. Each test arranges shadow state, calls a helper, then checks what
 * Robolectric recorded: window flags, started intents, requested permissions, the latest dialog or
 * toast, or the callback values gathered in answers. Dialog buttons are pressed on the latest
 * AlertDialog, and the main looper is idled after each press so the button's posted work finishes
 * before the next check.
 */
package com.calravik.figurestorygp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanetra.plugin.nativeutils.AndroidNotchFit;
import com.quanetra.plugin.nativeutils.DeviceState;
import com.quanetra.plugin.nativeutils.NLog;
import com.quanetra.plugin.nativeutils.OLocationManager;
import com.quanetra.plugin.nativeutils.PermissionManager;
import com.quanetra.plugin.nativeutils.SystemUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NativeUtilsTest extends GameHarness {
    /**
     * Collects callback values in order. JUnit makes a new test instance for each test method, so
     * every test starts with an empty list.
     */
    private final List<Object> answers = new ArrayList<>();

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the work the click posted before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String[] lastRequested() {
        // Returns every permission in the most recent request, in order.
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void notchFitSetsTheWindowAndAnswersTheHeight() {
        AndroidNotchFit.notchFitFullScreen(activity, answers::add);
        // The full-screen fit sets FLAG_FULLSCREEN on the activity's window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        AndroidNotchFit.notchFitTranslucent(activity, answers::add);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        AndroidNotchFit.notchFitFullScreen(null, answers::add);
        // Three calls record only two answers, both 0, so one of the three calls gives no answer.
        assertEquals(Arrays.asList(0, 0), answers);
    }

    @Test
    public void deviceStateReadsBatteryWifiAndScreen() {
        // A sticky broadcast replaces the last one with the same action, so the helpers read level
        // 57 and the charging status, which maps to 1.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(57, DeviceState.getBatteryLevel(activity));
        assertEquals(1, DeviceState.getBatteryState(activity));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A signal of -50 dBm is expected to read as strength 4.
        shadowOf(info).setRssi(-50);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals(4, DeviceState.getWIFISignalStrength(activity));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRealWidth(1080);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRealHeight(2340);
        // The resolution is reported as width x height of the display's real size.
        assertEquals("1080x2340", DeviceState.getPhysicalScreenResolution(activity));
    }

    @Test
    public void batteryStatesMapToUnpluggedChargingFullOrUnknown() {
        // Each pair is a status and its expected state: discharging and not charging give 0, full
        // gives 2, unknown gives -1.
        int[][] states = {{BatteryManager.BATTERY_STATUS_DISCHARGING, 0}, {BatteryManager.BATTERY_STATUS_NOT_CHARGING, 0},
                {BatteryManager.BATTERY_STATUS_FULL, 2}, {BatteryManager.BATTERY_STATUS_UNKNOWN, -1}};
        for (int[] state : states) {
            activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, state[0]));
            assertEquals(state[1], DeviceState.getBatteryState(activity));
        }
        // The last broadcast carried no EXTRA_LEVEL, so the level reads as -1.
        assertEquals(-1, DeviceState.getBatteryLevel(activity));
    }

    @Test
    public void nLogKeepsItsThresholdAndAddsTheCaller() {
        // curLogLevel is static, so finally puts it back to DEBUG even if a call throws, and later
        // tests keep the usual threshold.
        try {
            NLog.i("info");
            // Verbose is below the DEBUG threshold, so it is dropped.
            NLog.v("dropped");
            // The true flag adds a "Class.method(): " prefix naming the caller.
            NLog.d("traced", true);
            // An unknown level such as 99 is expected to be written at WARN, still with the caller
            // prefix.
            NLog.logCommon(99, "odd level", true);
            NLog.curLogLevel = Log.WARN;
            NLog.d("dropped too");
            NLog.e("kept");
        } finally {
            NLog.curLogLevel = Log.DEBUG;
        }
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OceanSdk")) {
            logged.add(item.type + " " + item.msg);
        }
        String caller = getClass().getName() + ".nLogKeepsItsThresholdAndAddsTheCaller(): ";
        // Only the last four entries are compared, because setup may already have logged under the
        // same tag.
        assertEquals(Arrays.asList(Log.INFO + " info", Log.DEBUG + " " + caller + "traced",
                Log.WARN + " " + caller + "odd level", Log.ERROR + " kept"), logged.subList(logged.size() - 4, logged.size()));
        assertFalse(logged.toString().contains("dropped"));
    }

    /** A device without a geocoder backend: the lookup gives no list. */
    @Implements(Geocoder.class)
    public static class NoGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return null;
        }
    }

    @Test
    @Config(shadows = NoGeocoder.class)
    public void locationAsksPermissionThenGivesOneFix() {
        // The listener records success, error and coordinates, and ignores the city.
        OLocationManager.UpdateLocationListener listener = (success, error, city, latitude, longitude) ->
                answers.add(success + " " + error + " " + latitude + " " + longitude);
        new OLocationManager(null).requestLocation(listener);
        OLocationManager manager = new OLocationManager(activity);
        manager.requestLocation(listener);
        // Without an activity, or without permission, the answer is a failure with -1 for both
        // coordinates, and the second case also asks for fine location.
        assertEquals(Arrays.asList("false Activity is null -1.0 -1.0", "false permission denied -1.0 -1.0"), answers);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, lastRequested()[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Picks the best enabled provider for coarse accuracy and medium power, and gives it a
        // last fix the manager is expected to read.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        String provider = locationManager.getBestProvider(criteria, true);
        Location fix = new Location(provider);
        fix.setLatitude(48.5);
        fix.setLongitude(2.25);
        shadowOf(locationManager).setLastKnownLocation(provider, fix);
        answers.clear();
        manager.requestLocation(listener);
        // A stored last fix answers at once with a null error.
        assertEquals(Collections.singletonList("true null 48.5 2.25"), answers);

        // no last fix: one update is asked for, and only its first fix answers
        shadowOf(locationManager).setLastKnownLocation(provider, null);
        answers.clear();
        manager.requestLocation(listener);
        shadowOf(locationManager).simulateLocation(fix);
        // Two fixes are simulated, but the single answer shows the listener stops after the first.
        shadowOf(locationManager).simulateLocation(fix);
        // The update's answer may be posted, so the test waits for it.
        waitFor(() -> !answers.isEmpty());
        assertEquals(Collections.singletonList("true null 48.5 2.25"), answers);
    }

    @Test
    public void permissionsAreRequestedWithRationaleOrSettings() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionManager.getPermissionSate(activity, Manifest.permission.CAMERA));
        assertFalse(PermissionManager.getPermissionSate(activity, Manifest.permission.RECORD_AUDIO));
        PermissionManager.requestPermission(activity, Manifest.permission.CAMERA);
        // A permission already granted causes no request at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        PermissionManager.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
        assertEquals(Manifest.permission.RECORD_AUDIO, lastRequested()[0]);
        // A request for a missing permission uses request code 0.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        PermissionManager.requestPermission(activity, Manifest.permission.READ_CONTACTS);
        // When a rationale should be shown, a dialog with the permission's default text appears,
        // and only the positive button goes on to request it.
        assertEquals(activity.getString(R.string.permission_desc_read_contacts), latestMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.READ_CONTACTS, lastRequested()[0]);
        // A custom rationale set for a permission replaces the default text.
        PermissionManager.setRationale(Manifest.permission.READ_CONTACTS, "To invite friends");
        PermissionManager.requestPermission(activity, Manifest.permission.READ_CONTACTS);
        assertEquals("To invite friends", latestMessage());

        // an app that targets an SDK before runtime permissions is sent to its settings
        activity.getApplicationInfo().targetSdkVersion = 22;
        try {
            PermissionManager.requestPermission(activity, Manifest.permission.SEND_SMS);
            assertEquals(activity.getString(R.string.permission_desc_send_sms), latestMessage());
            click(DialogInterface.BUTTON_POSITIVE);
            Intent settings = shadowOf(activity).getNextStartedActivity();
            // The confirm opens the app's own details page, addressed as a package: URI.
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:com.calravik.figurestorygp", settings.getDataString());
        } finally {
            // Puts the target SDK back to 34 in finally, so the shared ApplicationInfo is not left
            // at 22 if a check fails.
            activity.getApplicationInfo().targetSdkVersion = 34;
        }
    }

    @Test
    public void permissionListsAndNotificationsAreChecked() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The list is a JSON array. If every entry is granted, nothing is requested.
        PermissionManager.requestPermissions(activity, "[\"android.permission.CAMERA\"]");
        assertNull(shadowOf(activity).getLastRequestedPermission());
        PermissionManager.requestPermissions(activity, "[\"android.permission.CAMERA\",\"android.permission.SEND_SMS\"]");
        // If any entry is missing, the whole list is requested, including CAMERA, which is already
        // granted.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.SEND_SMS), Arrays.asList(lastRequested()));
        PermissionManager.requestPermissions(activity, "[\"android.permission.RECORD_AUDIO\",");
        // Malformed JSON makes no new request, so the previous request, starting with CAMERA, is
        // still the last one.
        assertEquals(Manifest.permission.CAMERA, lastRequested()[0]);

        assertTrue(PermissionManager.isNotificationEnabled(activity));
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(PermissionManager.isNotificationEnabled(activity));
        PermissionManager.setNotificationRationale("For event news");
        PermissionManager.checkNotificationEnabled(activity);
        // With notifications off, the check shows the custom rationale. The positive button opens
        // the app's notification settings, with the package as an extra.
        assertEquals("For event news", latestMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.calravik.figurestorygp", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void subPackageProgressShowsUpdatesAndSkipsAfterConfirm() {
        SystemUtil.showSubpkgProgressDialog(activity, 0.25f, "Downloading");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A fraction of 0.25 shows as 250, so the bar's scale is 0 to 1000.
        assertEquals(250, ((ProgressBar) dialog.findViewById(R.id.pgb_main)).getProgress());
        assertEquals("Downloading", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        View skip = dialog.findViewById(R.id.btn_skip);
        // The skip button stays invisible until a callback is registered.
        assertEquals(View.INVISIBLE, skip.getVisibility());
        SystemUtil.setSubpkgProgressDialogCallback(activity, answers::add);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        // Skip asks for confirmation. Cancelling answers nothing, and confirming answers true
        // once.
        click(DialogInterface.BUTTON_NEGATIVE);
        skip.performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList(true), answers);
        SystemUtil.showSubpkgProgressDialog(activity, 1.2f, null);
        // A value of 1.2 is capped at 1000, and the same dialog is updated rather than replaced.
        assertEquals(1000, ((ProgressBar) dialog.findViewById(R.id.pgb_main)).getProgress());
        SystemUtil.closeSubpkgProgressDialog(activity);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmBoxesAnswerByIdAndCloseSilently() {
        int first = SystemUtil.showConfirmBox(activity, "Title", "Message", "Yes", "No", answers::add);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        // Confirm boxes cannot be cancelled, so they close only through a button or
        // closeConfirmBox.
        assertFalse(shadowOf(box).isCancelable());
        click(DialogInterface.BUTTON_POSITIVE);
        int second = SystemUtil.showConfirmBox(activity, "Title", "Message", "Yes", "No", answers::add);
        click(DialogInterface.BUTTON_NEGATIVE);
        int third = SystemUtil.showConfirmBox(activity, "Title", "Message", "Yes", "No", answers::add);
        SystemUtil.closeConfirmBox(activity, third);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Closing the third box by its id answers nothing, so only the two button presses are
        // recorded.
        assertEquals(Arrays.asList(true, false), answers);
        // Ids go up by one for each box. A null activity gets -1 and no box.
        assertEquals(Arrays.asList(first + 1, first + 2), Arrays.asList(second, third));
        assertEquals(-1, SystemUtil.showConfirmBox(null, "Title", "Message", "Yes", "No", answers::add));
    }

    private void handle(String scheme) {
        ComponentName handler = new ComponentName("store." + scheme, "store." + scheme + ".View");
        // Registers a fake activity that handles VIEW for the given scheme, so an intent with that
        // scheme resolves.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    @Test
    public void storeOpensTheMarketElseTheWebPage() {
        // With checkActivities on, starting an intent that has no handler throws, which lets the
        // test tell the market path from the web fallback.
        shadowOf(activity.getApplication()).checkActivities(true);
        handle("http");
        SystemUtil.rateApp(activity);
        // With only an http handler, rating opens the Play Store web page.
        assertEquals("http://play.google.com/store/apps/details?id=com.calravik.figurestorygp", shadowOf(activity).getNextStartedActivity().getDataString());
        handle("market");
        SystemUtil.rateApp(activity);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.calravik.figurestorygp", market.getDataString());
        // Once a market handler exists, the market URI is used instead, with
        // FLAG_ACTIVITY_NO_HISTORY.
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        SystemUtil.viewAppInStore(activity);
        assertEquals("market://details?id=com.calravik.figurestorygp", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsOpenDirectlyOrAfterConfirm() {
        SystemUtil.showAppSetting(activity, false);
        assertEquals("package:com.calravik.figurestorygp", shadowOf(activity).getNextStartedActivity().getDataString());
        SystemUtil.showAppSetting(activity, true);
        assertEquals(activity.getString(R.string.system_tip_app_setting), latestMessage());
        click(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the confirm starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        SystemUtil.showAppSetting(activity, true);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        SystemUtil.showNotificationSetting(activity, true);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        SystemUtil.showWifiSetting(activity, false);
        // Wi-Fi settings open as the wireless settings screen, either at once or after the
        // confirm.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        SystemUtil.showWifiSetting(activity, true);
        assertEquals(activity.getString(R.string.system_tip_network_setting), latestMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void systemUtilitiesReadAndSetTheDevice() throws Exception {
        SystemUtil.showNotice(activity, "Saved", true);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("com.calravik.figurestorygp", SystemUtil.getPackageName(activity));
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        // A system brightness of 51 reads as 51/255, which is 0.2.
        assertEquals(0.2f, SystemUtil.getScreenBrightness(activity), 0.001f);
        SystemUtil.setScreenBrightness(activity, 0.5f);
        // Setting brightness changes only this window's attribute.
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0f);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRealWidth(1080);
        assertEquals(1080, new JSONObject(SystemUtil.getScreenRealMetrics(activity)).getInt("widthPixels"));
        SystemUtil.refreshFile(activity, "/sdcard/shot.png");
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(Uri.parse("file:///sdcard/shot.png"), broadcasts.get(broadcasts.size() - 1).getData());

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, "Top");
        task.baseActivity = new ComponentName(activity, "Base");
        task.numActivities = 3;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // A task with three activities is expected to read as 2.
        assertEquals(2, SystemUtil.getActivityNum(activity));

        SystemUtil.restartApp(activity);
        assertTrue(activity.isFinishing());
        // The activity finishes at once, but the relaunch is started later, so the test waits for
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The relaunch clears the task, so the old activity stack does not come back.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SystemUtil.exitApp(activity);
    }

    @Test
    public void spinnerShowsItsTextAndClearsItOnHide() {
        SystemUtil.setSpinnerVisble(activity, true);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        SystemUtil.setSpinnerText(activity, "Loading");
        TextView tip = spinner.findViewById(R.id.tv_tip);
        assertEquals("Loading", tip.getText().toString());
        SystemUtil.setSpinnerVisble(activity, false);
        assertFalse(spinner.isShowing());
        // Hiding the spinner also clears its text.
        assertEquals("", tip.getText().toString());
        // another screen shows a spinner of its own
        android.app.Activity next = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SystemUtil.setSpinnerVisble(next, true);
        // The new spinner's context wraps the second activity, so each screen has a spinner of its
        // own.
        assertEquals(next, ((android.content.ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
