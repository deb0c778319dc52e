package com.calravik.figurestorygp;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.quanetra.plugin.oceansdk.NotifyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;

/**
 * The start: MainActivity under Robolectric, with the platform stand-in server running. This
 * example plays the game's part: it registers for notify's messages, calls sdkInit then sdkLogin,
 * and prints each message it receives. Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlatformServer server = new PlatformServer(Uri.parse(activity.getString(R.string.gs_platform_host)).getPort());
        final List<String> received = new ArrayList<>();
        OceanBonjour game = OceanBonjour.Instance();
        game.notify.setCallback(new NotifyCallback() {
            @Override
            public void onCallback(String kind, String message) {
                System.out.println("game received " + kind + ": " + message);
                received.add(kind);
            }
        });
        game.sdkInit();
        game.sdkLogin(null);
        for (int i = 0; i < 500 && !received.contains("sendToken") && !received.contains("loginFail"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
    }
}
