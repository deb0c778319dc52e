/*
 * Checks and requests runtime permissions and notification access, explaining requests with
 * rationale texts kept in a static map. Every public entry calls init first, which fills the map
 * and the notification text from string resources once per process; setRationale and
 * setNotificationRationale can override these texts. requestPermission returns early when the
 * permission is already granted. Otherwise it shows a rationale dialog, the system prompt, or, for
 * a target SDK below M, a dialog leading to the app settings page. getPermissionSate is the shared
 * check, used here and by OLocationManager.
 */
package com.quanetra.plugin.nativeutils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PermissionManager {
    public static void requestPermission(final Activity activity, final String name) {
        // init runs before the null check and itself ignores a null context, so a null activity
        // simply returns here.
        init(activity);
        if (activity == null || TextUtils.isEmpty(name)) return;
        String tips = "";
        // A permission with no entry in the map gets an empty dialog message.
        if (rationaleMap.containsKey(name)) {
            tips = rationaleMap.get(name);
        }

        Resources r = activity.getResources();
        if (getPermissionSate(activity, name)) {
            NLog.d(String.format("Permission: %s is already granted ", name));
            return;
        }
        int targetSDKVersion = activity.getApplicationContext().getApplicationInfo().targetSdkVersion;
        // getPermissionSate reports every permission as granted below M, so execution only reaches
        // this point on M or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (targetSDKVersion >= Build.VERSION_CODES.M) {
                // True after an earlier denial without "don't ask again"; the rationale dialog is
                // shown first, and Yes triggers the system prompt with request code 0. When it is
                // false, the prompt is shown directly.
                if (activity.shouldShowRequestPermissionRationale(name)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                            .setTitle(r.getString(R.string.permission_tip_request))
                            .setPositiveButton(Resources.getSystem().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                @SuppressLint("NewApi")
                                public void onClick(DialogInterface dialog, int arg1) {
                                    activity.requestPermissions(new String[] { name }, 0);
                                }
                            })
                            .setNegativeButton(Resources.getSystem().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog, and the caller gets no signal.
                                public void onClick(DialogInterface dialog, int arg1) {
                                }
                            })
                            .setMessage(tips);
                    dialog.show();
                } else {
                    activity.requestPermissions(new String[] { name }, 0);
                }

            } else {
                // Legacy target SDK: permissions can only be changed in the app settings
                showSettingsDialog(activity, r.getString(R.string.permission_tip_request), tips);
            }
        }
    }

    @SuppressLint("NewApi")
    public static boolean getPermissionSate(Context context, String permission) {
        init(context);
        if (context == null || TextUtils.isEmpty(permission)) return false;
        // Before M, permissions are granted at install time, so any non-empty name reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        // Apps targeting N or later use the framework check; older targets go through
        // PermissionChecker, which also accounts for app-op denials of legacy apps.
        if (context.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            return context.checkSelfPermission(permission) == PermissionChecker.PERMISSION_GRANTED;
        } else {
            return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        }
    }

    public static boolean isNotificationEnabled(Activity activity) {
        init(activity);
        NotificationManagerCompat manager = NotificationManagerCompat
                .from(activity);
        // Reflects the app-wide notification switch for this package.
        return manager.areNotificationsEnabled();


    }

    public static void checkNotificationEnabled(final Activity activity) {
        init(activity);
        Resources r = activity.getResources();

        // The dialog appears only when notifications are off; Yes hands off to SystemUtil to open
        // the notification settings.
        if (!isNotificationEnabled(activity)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                    .setTitle(r.getString(R.string.permission_tip_request))
                    .setPositiveButton(Resources.getSystem().getString(android.R.string.yes), new DialogInterface.OnClickListener() {

                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int arg1) {
                            SystemUtil.showNotificationSetting(activity, false);
                        }
                    })
                    .setNegativeButton(Resources.getSystem().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                        }
                    })
                    .setMessage(notificationRationale);
            dialog.show();
        }
    }

    private static void showSettingsDialog(final Activity activity, String title, String tips) {
        init(activity);
        if (activity == null) return;
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(title);
        dialog.setMessage(tips);
        dialog.setPositiveButton(Resources.getSystem().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package Uri opens this app's own details page in system settings, where its
                // permissions can be changed.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }});

        dialog.setNegativeButton(Resources.getSystem().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.create().show();
    }

    public static void requestPermissions(Activity activity, String jsonStr) {
        init(activity);
        if (activity == null) return;

        List<String> nameList = new ArrayList<>();
        boolean needRequest = false;
        try {
            // A malformed string stops parsing at the error, but names read before it are still
            // requested if any of them is missing. For
            // ["android.permission.CAMERA","android.permission.RECORD_AUDIO"] with only the camera
            // granted, both names are requested together, because the full list is passed.
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                String name = array.getString(i);
                nameList.add(name);
                if (!getPermissionSate(activity, name)) {
                    needRequest = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!needRequest) return;
        String[] names = new String[nameList.size()];
        nameList.toArray(names);
        // Below M, needRequest stays false because every check reports granted, so no request is
        // made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(names, 0);
        }
    }

    public static void setNotificationRationale(String notificationRationale) {
        PermissionManager.notificationRationale = notificationRationale;
    }

    /**
     * Adds or overrides one rationale; for the permissions init fills in, call this after init, or
     * init's defaults will overwrite it.
     */
    public static void setRationale(String name, String rationale) {
        rationaleMap.put(name, rationale);
    }
    /**
     * Keyed by permission name; requestPermission reads it for the dialog message.
     */
    private static HashMap<String, String> rationaleMap = new HashMap<>();
    private static String notificationRationale;
    /**
     * Set once init runs with a non-null context and never reset, so resources are read only on
     * the first call.
     */
    private static boolean initialized;

    public static void init(Context context) {
        if (initialized || context == null) return;

        Resources r = context.getApplicationContext().getResources();
        rationaleMap.put(Manifest.permission.READ_PHONE_STATE, r.getString(R.string.permission_desc_read_phone_state));
        rationaleMap.put(Manifest.permission.RECORD_AUDIO, r.getString(R.string.permission_desc_record_audio));
        rationaleMap.put(Manifest.permission.CAMERA, r.getString(R.string.permission_desc_camera));
        rationaleMap.put(Manifest.permission.READ_CONTACTS, r.getString(R.string.permission_desc_read_contacts));
        rationaleMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, r.getString(R.string.permission_desc_access_coarse_location));
        rationaleMap.put(Manifest.permission.SEND_SMS, r.getString(R.string.permission_desc_send_sms));
        notificationRationale = r.getString(R.string.permission_rationale_notification);
        initialized = true;
    }
}
