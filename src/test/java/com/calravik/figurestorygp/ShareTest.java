/*
 * Checks how the game's social share request, a JSON string given to socialShare, becomes an
 * Android share intent, and how the Kakao Story helper shares, under Robolectric. install makes a
 * fake app accept any send intent, so the share libraries find a receiver. share builds the
 * request and returns the intent the activity started, or null when none was. Each test asserts
 * the intent's target package and extras and the success or failure lines in the log, where the
 * expected lines name Facebook shares as type 0, Twitter as type 1 and Kakao Story as type 2.
 */
package com.calravik.figurestorygp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.gs.android.ShareHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ShareTest extends GameHarness {

    private void install(String packageName) throws Exception {
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        packageManager.addIntentFilterForActivity(share, filter);
    }

    /**
     * Values are put into the JSON as they are, with no escaping, so id, image and link must hold
     * no quotes or backslashes. The text is always "Come play". getNextStartedActivity takes the
     * intent off Robolectric's queue, so each call sees only the intent its own share started, and
     * null means none was started.
     */
    private Intent share(String id, String image, String link) {
        game.socialShare("{\"share_id\":\"" + id + "\",\"share_info_content\":\"Come play\",\"share_img_local_url\":\"" + image
                + "\",\"share_target_url\":\"" + link + "\"}");
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareIdsPickTheAppAndTheContent() throws Exception {
        install("com.facebook.katana");
        install("com.twitter.android");
        // In this test 1001 and 1002 go to Facebook, 1101 and 1102 go to Twitter, and 1201 goes to
        // neither; with no image, the text goes out as EXTRA_TEXT.
        Intent facebookText = share("1001", "", "http://127.0.0.1/p");
        assertEquals("com.facebook.katana", facebookText.getPackage());
        assertEquals("Come play", facebookText.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("file:///sdcard/shot.png"), share("1002", "/sdcard/shot.png", "").getParcelableExtra(Intent.EXTRA_STREAM));
        Intent twitterText = share("1101", "", "http://127.0.0.1/p");
        assertEquals("com.twitter.android", twitterText.getPackage());
        assertEquals("Come play", twitterText.getStringExtra(Intent.EXTRA_TEXT));
        // a link alone is shared as the link, not as a file
        Intent twitterLink = share("1102", "", "http://127.0.0.1/p");
        assertEquals(Uri.parse("http://127.0.0.1/p"), twitterLink.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Come play", twitterLink.getStringExtra(Intent.EXTRA_TEXT));
        // Share type 0 covers the Facebook shares above and type 1 the Twitter ones.
        assertTrue(logged("OceanSdk", "share succ : share type:0"));
        assertTrue(logged("OceanSdk", "share succ : share type:1"));
        // For 1201 no app matches, so no activity starts and the request is only logged as "no
        // match".
        assertNull(share("1201", "", "http://127.0.0.1/p"));
        assertTrue(logged("--xiaomengsdk share ", "no match"));
    }

    @Test
    public void anImageGoesBeforeALinkAndNeitherSharesNothing() throws Exception {
        install("com.twitter.android");
        // With both an image and a link, the image is what 1102 streams.
        assertEquals(Uri.parse("file:///sdcard/shot.png"),
                share("1102", "/sdcard/shot.png", "http://127.0.0.1/p").getParcelableExtra(Intent.EXTRA_STREAM));
        // With neither an image nor a link, 1101 starts nothing and logs a URI error.
        assertNull(share("1101", "", ""));
        assertTrue(logged("--xiaomengsdk share", "uri error"));
    }

    @Test
    public void withoutTheAppTheShareFails() {
        // Nothing is installed here, so the Facebook intent resolves to no activity. The log line
        // shows code 2 and "Share failed", not the library's own error text.
        assertNull(share("1001", "", "http://127.0.0.1/p"));
        assertTrue(logged("OceanSdk", "share fail :share type:0 code:2,msg:Share failed"));
    }

    @Test
    public void kakaoStorySharesAnswerOnChannelTwo() throws Exception {
        // Before Kakao Story is installed, the helper's share fails and is logged as type 2 with
        // code 2.
        ShareHelper.kakaoStoryShareContent(activity, "Come play");
        assertTrue(logged("OceanSdk", "share fail :share type:2 code:2"));
        install("com.kakao.story");
        ShareHelper.kakaoStoryShareContent(activity, "Come play");
        assertEquals("Come play", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        ShareHelper.kakaoStoryShareContentAndLink(activity, "Come play", "http://127.0.0.1/p");
        // Content and link are joined by a newline into the one text extra.
        assertEquals("Come play\nhttp://127.0.0.1/p", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        ShareHelper.kakaoStoryShareContentAndFiles(activity, "Come play", Arrays.asList(new File("/sdcard/shot.png")));
        // The files go as a list of file URIs in EXTRA_STREAM of a single intent.
        ArrayList<Uri> files = shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(Uri.parse("file:///sdcard/shot.png")), files);
        // Only the three shares made after install count; the earlier failure line does not
        // contain this text.
        assertEquals(3, messagesLogged("share succ : share type:2"));
    }

    /**
     * Counts the entries logged under the OceanSdk tag whose message contains text. ShadowLog
     * keeps every entry written during the test, so the count covers the whole test.
     */
    private static int messagesLogged(String text) {
        return (int) org.robolectric.shadows.ShadowLog.getLogsForTag("OceanSdk").stream().filter(i -> i.msg.contains(text)).count();
    }
}
