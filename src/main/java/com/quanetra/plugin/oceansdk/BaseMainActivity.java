/*
 * Links one BaseBonjour to this activity and forwards each lifecycle and result callback to it.
 * setupBonjour must run before the first forwarded callback, because every override calls bonjour
 * with no null check. It gives the Bonjour this activity, the application context, and the
 * platform settings read from the assets. Each override calls super first, so the framework has
 * handled the event before the SDK sees it.
 */
package com.quanetra.plugin.oceansdk;

import android.app.Activity;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The game's activity: hands the Bonjour the activity, the context and the platform settings
 * (assets/platform_data.json), and forwards the activity's lifecycle to its sdkOn* methods.
 */
public class BaseMainActivity extends Activity {
    protected BaseBonjour bonjour;

    public void setupBonjour(BaseBonjour bonjour) {
        this.bonjour = bonjour;
        bonjour.appActivity = this;
        // The application context is stored separately, so it stays valid after this activity is
        // destroyed.
        bonjour.appContext = getApplicationContext();
        // try-with-resources closes the asset stream. If the file is missing, the failure is
        // logged and platformData keeps its previous contents.
        try (InputStream in = getAssets().open("platform_data.json")) {
            // With the "\\A" delimiter, next() returns the whole stream as one token. An empty
            // file makes next() throw NoSuchElementException, which is not an IOException.
            // Malformed JSON leaves platformData unchanged, as StringToData does.
            bonjour.platformData.StringToData(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException e) {
            OLog.e("platform_data.json: " + e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bonjour.sdkOnNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity along with the results, because the SDK method takes the activity
        // as an argument.
        bonjour.sdkOnRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        bonjour.sdkOnRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bonjour.sdkOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bonjour.sdkOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bonjour.sdkOnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        bonjour.sdkOnStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bonjour.sdkOnDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        bonjour.sdkOnActivityResult(requestCode, resultCode, data);
    }
}
