/*
 * Caches a tourist access key for a game in SimpleDataModel preferences. When the SDK config
 * switch is on, it also stores the key in a "tourist_<game_id>.data" file in the public Downloads
 * directory, so the key can still be found when the preferences hold none. Lookups try the
 * preferences first and fall back to the file on a new thread, reporting the result through
 * TouristRecoverListener. File writes and deletes also run on their own threads, check storage
 * permission and mount state, and report only through logs. saveWithAndroidR writes a User as JSON
 * to a Downloads entry of the same name through MediaStore.
 */
package com.gs.android.base.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.gs.android.base.model.GSData;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.User;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class TouristUtils {
    private String TAG = getClass().getSimpleName();

    //缓存指定游戏的游客access_key
    public void saveTouristAccessKey(Context context, String game_id, String access_key) {
        // The preferences always get the key; the file copy depends on the SDK config switch.
        saveAccessKeyToSP(context, access_key);
        if (GSData.sdkConfig.getConfig_tourist_save_switch()) {
            saveAccessKeyToSDCard(context, game_id, access_key);
        }
    }

    private void saveAccessKeyToSP(Context context, String access_key) {
        new SimpleDataModel(context).putTouristToken(access_key);
        LogUtils.d(TAG, "save_sp_tourist_access_key_success");
    }

    private void saveAccessKeyToSDCard(final Context context, final String game_id, final String access_key) {
        // Each call starts its own thread, so a save followed by a delete for the same game has no
        // guaranteed order on disk.
        new Thread() {
            @Override
            public void run() {
                super.run();

                if (TextUtils.isEmpty(access_key)) {
                    return;
                }

                // Checks this app's own grant through its pid and uid; without the permission the
                // file step is skipped and only logged.
                if (context.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    LogUtils.d(TAG, "save_sd_access_key_sdcard_permission");
                    return;
                }

                if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                    LogUtils.d(TAG, "save_sd_access_key_media_unmounted");
                    return;
                }

                String touristPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

                // E.g. game_id "123" gives "tourist_123.data"; the read and delete paths build the
                // same name.
                String fileName = "tourist_" + game_id + ".data";
                File touristFile = new File(touristPath, fileName);
                try (FileOutputStream fos = new FileOutputStream(touristFile)) {
                    // Written with the default charset and no line break; getAccessKeyFromSDCard
                    // reads it back with readLine, so only a key without line breaks round-trips
                    // whole.
                    fos.write(access_key.getBytes());
                    LogUtils.d(TAG, "save_sd_tourist_access_key_success");
                } catch (Exception e) {
                    LogUtils.d(TAG, "save_sd_tourist_access_key_failed");
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }.start();
    }

    public void deleteCachedTouristAccessKey(Context context, String game_id) {
        deleteAccessKeyFromSP(context);
        deleteTouristFromSDCard(context, game_id);
    }

    private void deleteAccessKeyFromSP(Context context) {
        // The token is set to empty rather than removed, and getCachedTouristAccessKey treats
        // empty as absent.
        new SimpleDataModel(context).putTouristToken("");
        LogUtils.d(TAG, "delete_sp_tourist_access_key_success");
    }

    private void deleteTouristFromSDCard(final Context context, final String game_id) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (context.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    LogUtils.d(TAG, "delete_sd_access_key_sdcard_permission");
                    return;
                }

                if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                    LogUtils.d(TAG, "delete_sd_access_key_media_unmounted");
                    return;
                }

                String touristPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

                String fileName = "tourist_" + game_id + ".data";
                File touristFile = new File(touristPath, fileName);
                try {
                    // File.delete reports failure by returning false, not by throwing, so the
                    // success line is logged even when no file existed.
                    touristFile.delete();
                    LogUtils.d(TAG, "delete_sd_tourist_access_key_success");
                } catch (Exception e) {
                    LogUtils.d(TAG, "delete_sd_tourist_access_key_failed");
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }.start();
    }

    //获取当前游戏的游客access_key
    public void getCachedTouristAccessKey(Context context, String game_id, TouristRecoverListener touristRecoverListener) {
        String access_key = getAccessKeyFromSP(context);

        // A preferences hit calls the listener synchronously on the caller's thread.
        if (!TextUtils.isEmpty(access_key)) {
            LogUtils.d(TAG, "get_sp_tourist_access_key_success");
            touristRecoverListener.onRecoverFinish(access_key);
            return;
        }
        LogUtils.d(TAG, "get_sp_tourist_access_key_failed");

        // With the switch off there is no file to consult, so null is reported at once.
        if (!GSData.sdkConfig.getConfig_tourist_save_switch()) {
            touristRecoverListener.onRecoverFinish(null);
            return;
        }

        getAccessKeyFromSDCard(context, game_id, touristRecoverListener);
    }

    private String getAccessKeyFromSP(Context context) {
        return new SimpleDataModel(context).getTouristToken();
    }

    private void getAccessKeyFromSDCard(final Context context, final String game_id, final TouristRecoverListener touristRecoverListener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Every early exit reports null, so the listener hears back on each of these
                // paths.
                if (context.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    LogUtils.d(TAG, "read_sd_access_key_no_read_sdcard_permission");
                    touristRecoverListener.onRecoverFinish(null);
                    return;
                }

                if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                    LogUtils.d(TAG, "read_sd_access_key_media_unmounted");
                    touristRecoverListener.onRecoverFinish(null);
                    return;
                }

                String touristPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

                String fileName = "tourist_" + game_id + ".data";
                File touristFile = new File(touristPath, fileName);

                if (!touristFile.exists()) {
                    LogUtils.d(TAG, "sd_access_key_file_not_exists");
                    touristRecoverListener.onRecoverFinish(null);
                    return;
                }

                try (BufferedReader buffreader = new BufferedReader(new InputStreamReader(new FileInputStream(touristFile)))) {
                    // readLine returns null for an empty file, and that null reaches the listener.
                    String access_key = buffreader.readLine();
                    LogUtils.d(TAG, "read_sd_tourist_access_key_success");
                    // Called on the worker thread; a listener that touches the UI must switch
                    // threads itself.
                    touristRecoverListener.onRecoverFinish(access_key);
                } catch (Exception e) {
                    LogUtils.d(TAG, "read_sd_tourist_access_key_failed");
                    touristRecoverListener.onRecoverFinish(null);
                }
            }
        }.start();
    }

    public interface TouristRecoverListener {
        public void onRecoverFinish(String accessKey);
    }

    /**
     * Stores the whole User as JSON through MediaStore under Downloads; unlike the access-key
     * methods, it checks neither the config switch nor a storage permission.
     */
    public void saveWithAndroidR(final Context context, final User user, final String game_id) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String json = new Gson().toJson(user);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                // RELATIVE_PATH and MediaStore.Downloads exist only from Android 10 (API 29), so
                // older devices write nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return;
                }
                ByteArrayInputStream bais = new ByteArrayInputStream(json.getBytes());
                BufferedInputStream bis = new BufferedInputStream(bais);
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "tourist_" + game_id + ".data");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                // If insert returns null, nothing is written, though the success line is still
                // logged.
                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    if (uri != null) {
                        OutputStream os = resolver.openOutputStream(uri);
                        if (os != null) {
                            // Closing the buffered stream also closes the MediaStore output
                            // stream.
                            try (BufferedOutputStream bos = new BufferedOutputStream(os)) {
                                byte[] buffer = new byte[1014];
                                // Copies in buffer-sized chunks until read returns -1, flushing
                                // after each write.
                                int len = bis.read(buffer);
                                while (len >= 0) {
                                    bos.write(buffer, 0, len);
                                    bos.flush();
                                    len = bis.read(buffer);
                                }
                            }
                            bis.close();
                        }
                    }
                    LogUtils.d(TAG, "save_tourist_to_sdcard_success");
                } catch (Exception e) {
                    LogUtils.d(TAG, "save_tourist_to_sdcard_failed");
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }.start();
    }
}
