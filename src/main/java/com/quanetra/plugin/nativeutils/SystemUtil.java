/*
 * Static helpers that a plugin layer calls with the host Activity to show dialogs, toasts and
 * spinners, open store and system settings pages, read or change screen brightness and metrics,
 * and exit or restart the app. Work that touches views is posted with runOnUiThread, except in the
 * showSettingWithConfirm overloads and the methods that call them, which build dialogs on the
 * calling thread. Confirm boxes are tracked in a shared static map so a later closeConfirmBox call
 * can dismiss one by the integer id that showConfirmBox returned. Progress and spinner calls are
 * passed straight to SubpkgProgressDialog and OSpinnerDialog.
 */
package com.quanetra.plugin.nativeutils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtil
{
	// confirm boxes currently shown, keyed by the id returned from showConfirmBox
	private static int dialogCounter;
	/**
	 * Holds weak references, so this map does not keep a dismissed dialog alive. Button clicks do
	 * not remove entries; only closeConfirmBox does.
	 */
	private static HashMap<Integer, WeakReference<AlertDialog>> dialogs = new HashMap<Integer, WeakReference<AlertDialog>>();

    /**
     * Ids wrap at 1000: the call made when the counter is 1002 returns 2. A box still open from
     * long ago can therefore share an id with a new one, and the new put replaces the old entry.
     */
    private static int nextDialogId() {
        return (dialogCounter++) % 1000;
    }

    /**
     * The three Subpkg methods only pass their arguments on, so their threading is whatever
     * SubpkgProgressDialog does.
     */
    public static void setSubpkgProgressDialogCallback(Activity activity, BoolCallback callback) {
        SubpkgProgressDialog.setDialogCallback(activity, callback);
    }

    public static void closeSubpkgProgressDialog(Activity activity) {
        SubpkgProgressDialog.closeProgressDialog(activity);
    }

    public static void showSubpkgProgressDialog(Activity activity, float progress, String text) {
        SubpkgProgressDialog.showProgressDialog(activity, progress, text);
    }

    /**
     * Returns -1 for a null activity. Otherwise it returns the id at once, before the dialog
     * exists, because creation is posted to the UI thread. A closeConfirmBox call made after this
     * returns runs its lookup on the UI thread after this one, so it finds the entry.
     */
    public static int showConfirmBox(final Activity activity, final String title, final String message, final String positiveText, final String negativeText, final BoolCallback callback) {
        if (activity == null) return -1;
        final int dialogId = nextDialogId();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) callback.onCallback(true);
                            }
                        })
                        .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) callback.onCallback(false);

                            }
                        })
                        .setMessage(message)
                        .create();
                // Non-cancelable, so back and outside taps do nothing. The callback fires only
                // from the two buttons: true for positive, false for negative.
                dialog.setCancelable(false);
                dialog.show();
                // The dialog is registered only after show(), inside the same UI-thread runnable.
                dialogs.put(dialogId, new WeakReference<AlertDialog>(dialog));
            }
        });
        return dialogId;

    }

    /**
     * Dismisses the box if it is still reachable, and drops the map entry even when the weak
     * reference was already cleared. Unknown or -1 ids do nothing.
     */
    public static void closeConfirmBox(final Activity activity, final int dialogId) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                WeakReference<AlertDialog> dialogRef = dialogs.get(dialogId);
                if (dialogRef != null) {
                    AlertDialog dialog = dialogRef.get();
                    if (dialog != null) dialog.dismiss();
                    dialogs.remove(dialogId);
                }
            }
        });

    }

    /**
     * Opens the store page for this package through the market scheme. If no app handles that
     * scheme, it falls back to the web store page.
     */
    public static void rateApp(Activity activity) {
        String package_name = activity.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + package_name);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        int flag;
        // NO_HISTORY keeps the store screen out of the back stack, and MULTIPLE_TASK lets it open
        // as a separate task. NEW_DOCUMENT, which exists from Lollipop on, also makes it its own
        // document entry in recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flag = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        } else {
            flag = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        }
        intent.addFlags(flag);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // The fallback intent has no flags. If this start also fails, the exception reaches
            // the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + package_name)));
        }

    }

    /**
     * Uses the same market URI as rateApp, but with no flags and no fallback, so an
     * ActivityNotFoundException reaches the caller.
     */
    public static void viewAppInStore(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void showNotice(final Activity activity, final String text, final boolean longer) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Runs on the UI thread. longer selects LENGTH_LONG, otherwise LENGTH_SHORT.
                Toast.makeText(activity, text, longer ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The Handler.Callback is used only as a no-argument action and ignores its Message, which is
     * why null is passed. With showMessage it runs only after the positive button of a yes/no
     * prompt. Without it, it runs at once.
     */
    public static void showAppSetting(Activity activity, boolean showMessage) {
        if (activity == null) return;
        final Resources res = activity.getResources();
        Handler.Callback callback = new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                Intent settingsIntent = new Intent();
                settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingsIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(settingsIntent);
                return true;
            }
        };
        if (showMessage) {
            String title = "";
            // The prompt text comes from the plugin's resources, and the button labels come from
            // the system's framework strings.
            String message = res.getString(R.string.system_tip_app_setting);
            String yes = Resources.getSystem().getString(android.R.string.yes);
            String no = Resources.getSystem().getString(android.R.string.no);
            SystemUtil.showSettingWithConfirm(activity, callback, title, message, yes, no);
        } else {
            callback.handleMessage(null);
        }
    }

    /**
     * The positive button finishes the activity and then kills the whole process, so anything else
     * running in it ends too. Cancel just closes the dialog.
     */
    public static void showExitConfirm(Activity activity) {
        if (activity == null) return;
        final Resources res = activity.getResources();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(res.getString(R.string.system_tip_exit))//标题
                        .setPositiveButton(Resources.getSystem().getString(android.R.string.yes), new DialogInterface.OnClickListener() {//添加"Yes"按钮
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }

                        })
                        .setNegativeButton(Resources.getSystem().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {//添加取消
                            public void onClick(DialogInterface dialog, int which) {
                                //不退出
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Chooses the notification settings intent by API level. Above N_MR1 (API 26 and up) it uses
     * the public EXTRA_APP_PACKAGE extra. From Lollipop to N_MR1 it passes raw "app_package" and
     * "app_uid" extras. Before Lollipop it opens the app details page.
     */
    public static void showNotificationSetting(Activity activity, boolean showMessage) {
        if (activity == null) return;
        final Resources res = activity.getResources();
        Handler.Callback callback = new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                try{
                    Intent intent=new Intent();
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra("app_package", activity.getPackageName());
                        intent.putExtra("app_uid", activity.getApplicationInfo().uid);

                    } else {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    }
                    activity.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                    try{
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        settingsIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(settingsIntent);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                return true;
            }
        };
        if (showMessage) {
            String title = "";
            String message = res.getString(R.string.system_tip_notification_setting);
            String yes = Resources.getSystem().getString(android.R.string.yes);
            String no = Resources.getSystem().getString(android.R.string.no);
            SystemUtil.showSettingWithConfirm(activity, callback, title, message, yes, no);
        } else {
            callback.handleMessage(null);
        }
    }

    /**
     * Unlike the two methods above, this one passes an action string, so it uses the String
     * overload of showSettingWithConfirm.
     */
    public static void showWifiSetting(Activity activity, boolean showMessage) {
        if (activity == null) return;
        final Resources res = activity.getResources();
        if (showMessage) {
            String action = Settings.ACTION_WIRELESS_SETTINGS;
            String title = "";
            String message = res.getString(R.string.system_tip_network_setting);
            String yes = Resources.getSystem().getString(android.R.string.yes);
            String no = Resources.getSystem().getString(android.R.string.no);
            SystemUtil.showSettingWithConfirm(activity, action, title, message, yes, no);
        } else {
            Intent settingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            activity.startActivity(settingsIntent);
        }
    }

    /**
     * Builds and shows the dialog directly, with no runOnUiThread, so it has to be called on the
     * UI thread. Positive dismisses and then runs callback.handleMessage(null). Negative and back
     * only dismiss.
     */
    public static void showSettingWithConfirm(final Activity activity, final Handler.Callback callback, String title, String message, String positiveText, String negativeText) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.handleMessage(null);
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Same prompt as the Callback overload, but the positive button starts a bare intent for the
     * given settings action, with no data and no flags.
     */
    public static void showSettingWithConfirm(final Activity activity, final String action, String title, String message, String positiveText, String negativeText) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent settingsIntent = new Intent(action);
                activity.startActivity(settingsIntent);
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Returns null rather than throwing when activity is null.
     */
    public static String getPackageName(Activity activity) {
        String packageName = null;
        if (activity != null) {
            packageName = activity.getPackageName();
        }
        return packageName;
    }

    public static float getScreenBrightness(Activity activity) {//获得系统当前亮度
        // Reads the system-wide brightness setting, which Android stores as 0 to 255, with 0 when
        // it is missing. It scales the value to a fraction: 128 gives about 0.502. A value set by
        // setScreenBrightness is a window override and is not reflected here.
        int value = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        return value / 255f;
    }

    /**
     * Sets a brightness override for this activity's window only, leaving the system setting
     * unchanged. The window layout value is a fraction from 0 to 1, and a negative value means
     * follow the system preference. The change is applied on the UI thread, and a missing window
     * or attributes is skipped.
     */
    public static void setScreenBrightness(final Activity activity, final float value) {
        Log.d("setScreenBrightness", "value: " + value);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Window window = activity.getWindow();
                    if (window != null) {
                        WindowManager.LayoutParams params = window.getAttributes();
                        if (params != null) {
                            params.screenBrightness = value;
                            window.setAttributes(params);
                        }
                    }
                }
            });
        }
    }

    public static String getScreenRealMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics reports the full display, including areas taken by system bars. The
        // result is JSON with widthPixels, heightPixels, density and scaledDensity, or null if
        // building the JSON throws.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        JSONObject json = new JSONObject();
        String data = null;
        try {
            json.put("widthPixels", dm.widthPixels);
            json.put("heightPixels", dm.heightPixels);
            json.put("density", dm.density);
            json.put("scaledDensity", dm.scaledDensity);
            data = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Asks the media scanner to scan this path so media queries pick up the new or changed file.
     * The path is not checked for existence.
     */
    public static void refreshFile(Activity activity, String fileName) {
        File file = new File(fileName);
        activity.sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file))
        );
    }
    public static void exitApp(Activity activity){
	    // On Lollipop and later, the whole task is finished and removed from recents. The process
	    // itself is not killed.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        activity.finishAndRemoveTask();
        } else {
            // earlier then version 5.0
            activity.finishAffinity();
        }
    }

    /**
     * Looks only at the top running task. When it has more than one activity and its top differs
     * from its base, the count is reduced by one. For example, 3 with different top and base gives
     * 2, and 1 gives 1. Returns 0 when no ActivityManager is available.
     */
    public static int getActivityNum(Activity activity){
        int activityNum = 0;
        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        if(am != null){
            List<ActivityManager.RunningTaskInfo> tasks_info = am.getRunningTasks(1);
            if(tasks_info != null){
                ActivityManager.RunningTaskInfo taskInfo = tasks_info.get(0);
                String topname = taskInfo.topActivity.getClassName();
                String basename = taskInfo.baseActivity.getClassName();
                int num = taskInfo.numActivities;

                if(num > 1 && !topname.equals(basename)){
                    activityNum = num - 1;
                }else{
                    activityNum = num;
                }
            }
        }
        return activityNum;
    }

    public static void restartApp(final Activity activity){
        // The relaunch runs on a new thread while the calling thread finishes the activity right
        // away. On that thread, the launcher intent for this package is started with CLEAR_TOP and
        // CLEAR_TASK so it replaces the existing task, and then this process is killed.
        new Thread(){
            @Override
            public void run(){
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
        activity.finish();
    }

    /**
     * Both spinner methods only pass their arguments on to OSpinnerDialog.
     */
    public static void setSpinnerVisble(final Activity activity, final boolean visible){
        OSpinnerDialog.setSpinnerVisble(activity, visible);
    }

    public static void setSpinnerText(final Activity activity, final String text){
        OSpinnerDialog.setSpinnerText(activity, text);
    }
}
