/*
 * Base class for the app's Robolectric tests: each test starts with a fresh MainActivity, a local
 * platform server and a reset game singleton. Every notify message is stored in messages as
 * "kind:text". waitFor idles the main looper until a condition holds, so asynchronous answers can
 * be awaited, and the helpers build on it for login and for checking server requests, logs and
 * started activities. stopServer stops the server after each test.
 */
package com.calravik.figurestorygp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.gs.android.base.model.GSData;
import com.quanetra.plugin.oceansdk.OData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/**
 * MainActivity started, the platform stand-in running, the game registered for notify's messages
 * ("kind:text") and sdkInit called, as the game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected OceanBonjour game;
    protected PlatformServer server;
    protected final List<String> messages = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        // GSData.user is static, so it is cleared here to stop one test's user carrying over into
        // the next.
        GSData.user = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The server listens on the port in the app's platform host string, so the app's own
        // requests reach it.
        server = new PlatformServer(Uri.parse(activity.getString(R.string.gs_platform_host)).getPort());
        // Instance() returns a shared object that outlives each test, so its login state and user
        // info are reset here.
        game = OceanBonjour.Instance();
        game.loginState = 0;
        game.userInfo = new OData.UserInfoData();
        // The callback is set before sdkInit, so the "init" message is recorded too.
        game.notify.setCallback((kind, message) -> messages.add(kind + ":" + message));
        game.sdkInit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void waitFor(BooleanSupplier done) {
        // Tries up to 500 rounds of 10 ms, about five seconds, running the main looper's posted
        // tasks in each round.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs work posted by the round that met the condition, before the final
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    // the last message of the kind, its text; null when none came
    protected String message(String kind) {
        String found = null;
        for (String message : messages) {
            // Later matches overwrite earlier ones, so the last message of that kind wins.
            if (message.startsWith(kind + ":")) found = message.substring(kind.length() + 1);
        }
        return found;
    }

    protected String awaitMessage(String kind) {
        waitFor(() -> message(kind) != null);
        return message(kind);
    }

    protected String login() {
        // Clears old messages first, so an earlier sendToken cannot satisfy the wait.
        messages.clear();
        game.sdkLogin(null);
        return awaitMessage("sendToken");
    }

    protected boolean requested(String path) {
        synchronized (server.requests) {
            // Matching the path followed by a space means "/login" does not match a request for
            // "/login2".
            return server.requests.stream().anyMatch(r -> r.startsWith(path + " "));
        }
    }

    protected static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    protected static Intent nextStarted() {
        // Takes the next started activity off the application's queue, so a second call returns
        // the one after it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
