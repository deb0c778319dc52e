/*
 * Tests for the SDK's helper classes: guest key storage in preferences and in the Downloads file,
 * the account history, encrypted preferences and their key recovery, RSA and MD5 helpers, hardware
 * id and number helpers, language defaults, debug logging and error reports, serialization, the
 * progress dialog, and the customer service JS bridge. Most tests call one helper directly with
 * `activity` as the context and check results, preferences, files, toasts or server requests. Work
 * done off the test thread is polled with `waitFor`.
 */
package com.calravik.figurestorygp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.gs.android.base.model.GSData;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.User;
import com.gs.android.base.utils.HwIdHelper;
import com.gs.android.base.utils.KeyUtils;
import com.gs.android.base.utils.LanguageUtils;
import com.gs.android.base.utils.LoadProgressDialog;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.MiscHelper;
import com.gs.android.base.utils.Rsa;
import com.gs.android.base.utils.SecurePreferences;
import com.gs.android.base.utils.SerializeUtils;
import com.gs.android.base.utils.SpUtils;
import com.gs.android.base.utils.TouristUtils;
import com.gs.android.weblib.AgreementFullActivity;
import com.gs.android.weblib.model.CustomerServiceJSBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;

public class SdkUtilsTest extends GameHarness {

    /**
     * The callback may deliver null, so the "none" marker is what tells "not answered yet" apart
     * from a null answer before returning it.
     */
    private String recover() {
        AtomicReference<String> key = new AtomicReference<>("none");
        new TouristUtils().getCachedTouristAccessKey(activity, "2001", key::set);
        waitFor(() -> !"none".equals(key.get()));
        return key.get();
    }

    @Test
    public void guestKeyComesFromThePreferencesThenFromTheDownloadsFileWhenSwitchedOn() throws Exception {
        // Both storage permissions and a mounted external storage are needed before the key can be
        // written to or read from the Downloads file.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File file = new File(downloads, "tourist_2001.data");
        GSData.sdkConfig.setConfig_tourist_save_switch(true);
        new TouristUtils().saveTouristAccessKey(activity, "2001", "key-1");
        waitFor(file::exists);
        assertEquals("key-1", recover());
        // Emptying the preference token still recovers "key-1" from the Downloads file, because
        // the save switch is on.
        new SimpleDataModel(activity).putTouristToken("");
        assertEquals("key-1", recover());
        // With the switch off the file is not consulted, and the emptied preference gives null.
        GSData.sdkConfig.setConfig_tourist_save_switch(false);
        assertNull(recover());
        // Deleting removes the Downloads file as well, and that is polled for because it happens
        // asynchronously.
        new TouristUtils().deleteCachedTouristAccessKey(activity, "2001");
        waitFor(() -> !file.exists());
    }

    /**
     * A content provider registered under the MediaStore authority, so the Android R save path
     * inserts and writes through it. `insert` records the target file from the display name and
     * must run before `openFile`, which opens that file. The other members do nothing.
     */
    public static class Downloads extends ContentProvider {
        /**
         * Static so the test can read the file after `TouristUtils` writes through the provider.
         * It stays null until an insert happens.
         */
        static File written;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            written = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            // Any row id works here, since `openFile` ignores the Uri and uses `written`.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            written.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(written, ParcelFileDescriptor.parseMode(mode));
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void saveWithAndroidRWritesTheAccountToDownloads() throws Exception {
        Robolectric.setupContentProvider(Downloads.class, MediaStore.AUTHORITY);
        User user = new Gson().fromJson("{\"uid\":\"7\",\"access_key\":\"key-7\"}", User.class);
        new TouristUtils().saveWithAndroidR(activity, user, "2001");
        // Waits until the file has content, not just a name, because the write finishes after the
        // insert.
        waitFor(() -> Downloads.written != null && Downloads.written.length() > 0);
        assertEquals("tourist_2001.data", Downloads.written.getName());
        // The file holds the user serialized by Gson, named from the app id.
        assertEquals(new Gson().toJson(user), new String(Files.readAllBytes(Downloads.written.toPath())));
    }

    @Test
    public void saveAccountKeepsTheFourMostRecent() {
        // History is newest first and capped at four. After "e" the list is e,d,c,b and "a" drops
        // out. Saving "c" again leaves the list as it was.
        for (String account : new String[]{"a", "b", "c", "d", "e", "c"}) {
            SpUtils.saveAccount(activity, account);
        }
        assertEquals("[\"e\",\"d\",\"c\",\"b\"]", new SimpleDataModel(activity).getHistory_account());
    }

    @Test
    public void securePreferencesEncryptAndRecoverTheKey() {
        // Sets the Android id to a known value so the fallback key in the later steps can be
        // checked.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-id");
        KeyUtils keys = KeyUtils.getsInstance(activity);
        keys.reSaveKey("sp-key-77");
        new SecurePreferences(activity, "login", "sp-key-77", false).put("a", "secret");
        // The stored value is encrypted, so the raw preferences never contain the plain text.
        assertFalse(activity.getSharedPreferences("login", 0).getAll().toString().contains("secret"));
        // read through another key: the kept key decrypts it
        assertEquals("secret", new SecurePreferences(activity, "login", "other", false).getString("a"));
        assertEquals("sp-key-77", keys.getKeyFromSP());
        // a model's value saved under the android id, the kept key another: the android id decrypts it and is kept
        keys.removeKey();
        new SimpleDataModel(activity).putTouristToken("tourist");
        keys.removeKey();
        keys.reSaveKey("sp-key-77");
        assertEquals("tourist", new SimpleDataModel(activity).getTouristToken());
        assertEquals("device-id", keys.getKeyFromSP());
        // no key decrypts it: the models' data is cleared
        new SecurePreferences(activity, "login", "lost", false).put("b", "gone");
        // Only "lost" could decrypt this value. Neither the kept key nor the Android id can, so
        // the read returns null and the whole "login" preferences file is emptied.
        assertNull(new SecurePreferences(activity, "login", "device-id", false).getString("b"));
        assertTrue(activity.getSharedPreferences("login", 0).getAll().isEmpty());
    }

    @Test
    public void rsaEncryptsSignsAndChecks() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The public key is Base64 wrapped in PEM markers with no line breaks, the form `Rsa` is
        // given here.
        String publicKey = "-----BEGIN PUBLIC KEY-----" + android.util.Base64.encodeToString(pair.getPublic().getEncoded(), 0) + "-----END PUBLIC KEY-----";
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // `encryptPwd` encrypts the phone and password joined together and URL-encodes the result.
        // Decoding it and decrypting with the private key gives "13800000000pw" back.
        String sent = URLDecoder.decode(Rsa.encryptPwd("13800000000", "pw", publicKey), "UTF-8");
        assertEquals("13800000000pw", new String(cipher.doFinal(android.util.Base64.decode(sent, 0))));
        String privateKey = android.util.Base64.encodeToString(pair.getPrivate().getEncoded(), 0);
        String sign = Rsa.sign("order=1", privateKey);
        // The signature checks out only for the exact signed text, so "order=2" fails. A string
        // that is not a key makes `encrypt` return null rather than throw.
        assertTrue(Rsa.doCheck("order=1", sign, publicKey));
        assertFalse(Rsa.doCheck("order=2", sign, publicKey));
        assertNull(Rsa.encrypt("x", "not a key"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Rsa.getMD5("abc"));
    }

    @Test
    public void hardwareIdsFallBackWhenTheDeviceHasNone() throws Exception {
        // No Wi-Fi MAC is available in the test device, so the fixed text is returned. The id that
        // comes back is 36 characters long.
        assertEquals("can't get wifimac", HwIdHelper.getSupportWifiMacAdd());
        assertEquals(36, HwIdHelper.getUdid(activity).length());
        // Only numeric arguments are compared: "9" and null are skipped, so the max is 5. Likewise
        // "0" is skipped, so the min is 1.
        assertEquals(5, MiscHelper.max(1, "9", 5, null));
        assertEquals(1, MiscHelper.min(1, "0", 5));
        File file = File.createTempFile("line", ".txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("  first \nsecond\n");
        }
        // Only the first line is returned, with its spaces trimmed. A missing file or property
        // gives an empty string.
        assertEquals("first", MiscHelper.fileGetLine(file));
        assertEquals("", MiscHelper.fileGetLine(new File(file.getPath() + ".missing")));
        assertEquals("", MiscHelper.getprop("no.such.property"));
    }

    @Test
    public void languageDefaultsForAnotherLanguage() {
        // With English as the device language, the defaults used are the email list ending in two
        // empty entries and a phone zone with `country_id` "1".
        assertEquals("en", activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals(Arrays.asList("@gmail.com", "@hotmail.com", "", ""), LanguageUtils.getDefaultEmailList(activity));
        assertTrue(new Gson().toJson(LanguageUtils.getDefaultTelZone(activity)).contains("\"country_id\":\"1\""));
    }

    @Test
    public void logsOnlyInDebugAndReportsExceptionsWhenOnline() {
        // Only the "loud" line is logged, at debug level. DEBUG is static, so it is reset at once
        // to keep later tests quiet.
        LogUtils.d("Tag", "quiet");
        LogUtils.DEBUG = true;
        LogUtils.d("Tag", "loud");
        LogUtils.DEBUG = false;
        assertEquals(1, ShadowLog.getLogsForTag("Tag").size());
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("Tag").get(0).type);
        LogUtils.printExceptionStackTrace("pay", new IllegalStateException("boom"));
        // The report reaches the error endpoint with its location and the exception's string.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/gapi/log/error") && r.contains("location=pay")
                && r.contains("java.lang.IllegalStateException: boom")));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Without an active network the "offline" report is not sent. Checking for its absence
        // only after the later "online" report arrived gives it the same time to appear.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LogUtils.printThrowableStackTrace("offline", new Error("lost"));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        LogUtils.printThrowableStackTrace("online", new Error("back"));
        waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("location=online")));
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("location=offline")));
    }

    @Test
    public void serializeAndBack() {
        // The "é" entry checks that non-ASCII text survives the round trip. Null input and input
        // that was never serialized both give null.
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "é"));
        assertEquals(list, SerializeUtils.deSerialization(SerializeUtils.serialize(list)));
        assertNull(SerializeUtils.serialize(null));
        assertNull(SerializeUtils.deSerialization("not serialized"));
    }

    @Test
    public void loadProgressDialogShowsAndHolds() {
        // Passing false makes the dialog not cancelable.
        new LoadProgressDialog(activity, false).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadProgressDialog && dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void customerServiceBridgeClosesReportsAndAddsImages() {
        // The `type` extra "customer_service" makes the web activity attach the `gsbridge`
        // interface that the test takes from the WebView.
        android.content.Intent page = new android.content.Intent(activity, AgreementFullActivity.class)
                .putExtra("url", "http://127.0.0.1:18086/page/customer_service").putExtra("type", "customer_service");
        AgreementFullActivity web = Robolectric.buildActivity(AgreementFullActivity.class, page).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        CustomerServiceJSBridge bridge = (CustomerServiceJSBridge) shadowOf(view).getJavascriptInterface("gsbridge");
        bridge.loadPageFailed();
        assertEquals(web.getString(R.string.gs_string_load_failed), ShadowToast.getTextOfLatestToast());
        // Without read permission, adding an image shows a toast and requests the permission. Once
        // it is granted, it starts an image chooser for a result.
        bridge.addImage();
        assertEquals(web.getString(R.string.gs_string_need_sdcard_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(CustomerServiceJSBridge.REQUEST_CODE_READ_PERMISSION, shadowOf(web).getLastRequestedPermission().requestCode);
        shadowOf(web.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        bridge.addImage();
        assertEquals(CustomerServiceJSBridge.REQUEST_CODE_CHOOSE_IMAGE, shadowOf(web).getNextStartedActivityForResult().requestCode);
        // Closing from the page finishes the web activity.
        bridge.closeWeb();
        assertTrue(web.isFinishing());
    }
}
