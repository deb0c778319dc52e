/*
 * Robolectric tests drive the game-facing SDK entry points on `game` end to end against the local
 * test server, and check the replies. Replies are read from `messages` (entries shaped
 * "name:payload") and from `ShadowLog` tags, and server calls are read from `server.requests`.
 * Many tests call `login()` first because pay, history, exchange and person-centre calls act on
 * the account it sets in `GSData.user`. Asynchronous effects are polled with `waitFor` or
 * `awaitMessage` rather than asserted at once, since replies arrive off the test thread.
 */
package com.calravik.figurestorygp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.gs.android.base.model.GSData;
import com.gs.android.base.model.User;
import com.gs.android.weblib.AgreementFullActivity;
import com.gs.android.weblib.model.CustomerServiceJSBridge;
import com.quanetra.plugin.oceansdk.OData;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class OceanBonjourTest extends GameHarness {

    /**
     * Builds a pay request from JSON where only `open_order_id` varies. The server decides paid or
     * unpaid by that id through `server.payOrder`, so tests can make one order pay and another
     * fail.
     */
    private OData.PayInfoData order(String openOrderId) {
        OData.PayInfoData pay = new OData.PayInfoData();
        pay.StringToData("{\"open_order_id\":\"" + openOrderId + "\",\"product_id\":\"gem_1\",\"server_id\":\"s1\","
                + "\"server_name\":\"S1\",\"real_price\":\"0.99\"}");
        return pay;
    }

    @Test
    public void startHandsTheBonjourItsSettingsAndForwardsTheLifecycle() {
        // Start must hand the SDK the running activity and the platform settings, shown here by
        // `merchant_id` "1001".
        assertSame(activity, game.appActivity);
        assertEquals("1001", game.platformData.GetData("merchant_id"));
        login();
        // Pausing a logged-in game must reach the server as a session offline call. The request is
        // sent asynchronously, so it is polled for.
        controller.pause();
        waitFor(() -> requested("/gapi/session/offline"));
    }

    @Test
    public void initTellsTheGame() {
        // Init reports to the game with an empty payload, and it is the first message sent.
        assertEquals("init:", messages.get(0));
        assertTrue(game.initState);
    }

    @Test
    public void loginSendsTheTokenAndFillsUserInfo() throws Exception {
        JSONObject token = new JSONObject(login());
        // The token the game receives carries app id "2001" and the same access token that the SDK
        // keeps in `GSData.user`.
        assertEquals("2001", token.getString("app_id"));
        assertEquals(GSData.user.getAccess_token(), token.getString("token"));
        assertEquals(1, game.loginState);
        // A login with no account made is a guest login, and it records the device id the SDK
        // reports.
        assertEquals("true", game.userInfo.GetData("is_guest_account"));
        assertEquals(game.sdkGetUDID(null), game.userInfo.GetData("sdk_device_id"));
        // the guest key restores the same account, with a new token
        JSONObject again = new JSONObject(login());
        assertEquals(token.getString("uid"), again.getString("uid"));
        assertNotEquals(token.getString("token"), again.getString("token"));
    }

    @Test
    public void loginFailureTellsTheGame() {
        // With the server stopped, the login request cannot connect, so the failure text mentions
        // the connection and the login state stays 0.
        server.stop();
        game.sdkLogin(null);
        assertTrue(awaitMessage("loginFail").contains("Connect"));
        assertEquals(0, game.loginState);
    }

    @Test
    public void payAnswersUnpaidUntilTheStoreSetsTheOrderPaid() throws Exception {
        login();
        game.sdkPay(order("cp-1"));
        // Order "cp-1" was never marked paid, so the pay check answers `payFail` with code "2001".
        assertEquals("2001", new JSONObject(awaitMessage("payFail")).getString("code"));
        // Marking "cp-2" paid on the server before paying turns the answer into `paySucc`, which
        // echoes the order and product ids.
        server.payOrder("cp-2");
        game.sdkPay(order("cp-2"));
        JSONObject paid = new JSONObject(awaitMessage("paySucc"));
        assertEquals("cp-2", paid.getString("open_order_id"));
        assertEquals("gem_1", paid.getString("product_id"));
    }

    @Test
    public void switchAccountLogsOutWhenLoggedInAndLogsInOtherwise() {
        // Nobody is logged in yet, so switching accounts starts a login and a token is sent.
        game.sdkSwitchAccount();
        awaitMessage("sendToken");
        // Now the user is logged in, so the same call logs out: an empty `logout` payload, state 0
        // and no user kept.
        game.sdkSwitchAccount("");
        assertEquals("", awaitMessage("logout"));
        assertEquals(0, game.loginState);
        assertNull(GSData.user);
    }

    @Test
    public void logoutClearsTheLoginState() {
        login();
        game.sdkLogout();
        // `message` rather than `awaitMessage` is used because logout replies at once. It also
        // empties the token in `userInfo`.
        assertEquals("", message("logout"));
        assertEquals(0, game.loginState);
        assertEquals("", game.userInfo.GetData("token"));
    }

    @Test
    public void aRefusedSessionStartsANewLogin() {
        login();
        // Keeps the real uid but swaps in an access token the server will refuse, so the next call
        // fails on the session rather than on the order.
        GSData.user = new Gson().fromJson("{\"uid\":\"" + GSData.user.getUid() + "\",\"access_token\":\"stale\"}", User.class);
        // Clearing the messages makes sure the `sendToken` awaited below comes from the new login,
        // not from the first one.
        messages.clear();
        game.sdkPay(order("cp-1"));
        // A refused session answers the pay call with code "1001" and "account invalid", then logs
        // in again on its own, leaving the state at 1.
        assertEquals("{\"code\":\"1001\",\"msg\":\"account invalid\"}", awaitMessage("payFail"));
        awaitMessage("sendToken");
        assertEquals(1, game.loginState);
    }

    @Test
    public void exitAsksAndOnlyYesFinishes() {
        game.sdkExit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.system_tip_exit), shadowOf(dialog).getTitle().toString());
        // The negative button only dismisses the dialog. Idling the main looper runs any posted
        // work before checking that the activity is still alive.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        game.sdkExit();
        // Only the positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void personCenterOpensTheUserCenterPage() {
        login();
        game.sdkShowPersonCenter();
        Intent intent = nextStarted();
        assertEquals(AgreementFullActivity.class.getName(), intent.getComponent().getClassName());
        // The user centre page is opened in the web activity with the logged-in uid in its query.
        assertEquals("http://127.0.0.1:18086/page/user_center?uid=" + GSData.user.getUid(), intent.getStringExtra("url"));
    }

    @Test
    public void playerInfoReportsRolesAndTracksEvents() {
        login();
        game.userInfo.StringToData("{\"role_id\":\"r1\",\"role_name\":\"Ann\",\"server_id\":\"s1\",\"server_name\":\"S1\",\"role_level\":\"2\"}");
        // Each of the six types is sent once. createName and enterGame also reach the server, and
        // "other" is only logged.
        game.sdkSendPlayerInfo("createName");
        game.sdkSendPlayerInfo("enterGame");
        game.sdkSendPlayerInfo("levelUp");
        game.sdkSendPlayerInfo("endguide");
        game.sdkSendPlayerInfo("pay");
        game.sdkSendPlayerInfo("other");
        waitFor(() -> requested("/gapi/role/create") && requested("/gapi/role/enter_zone"));
        // The enter_zone request carries `sdk_server_id=1`.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/gapi/role/enter_zone") && r.contains("sdk_server_id=1")));
        // The events pair with the types in order: createName, enterGame, levelUp (level 2
        // qualifies), endguide and pay. Each event must show under both analytics log tags.
        for (String event : new String[]{"af_complete_registration", "af_login", "af_level_up", "af_tutorial_complete", "af_purchase"}) {
            assertTrue(event, logged("AppsFlyer", event));
            assertTrue(event, logged("FirebaseAnalytics", event));
        }
        assertTrue(logged("OceanSdk", "sendPlayerInfo other type : other"));
    }

    @Test
    public void levelUpTracksLevelTwoAndMultiplesOfFive() {
        // Only levels 2 and 10 qualify: 3 and 4 are neither 2 nor a multiple of 5. That gives
        // exactly two tracked events, and the last one logged is for level 10.
        for (String level : new String[]{"3", "4", "10", "2"}) {
            game.userInfo.SetData("role_level", level);
            game.sdkSendPlayerInfo("levelUp");
        }
        assertEquals(2, ShadowLog.getLogsForTag("AppsFlyer").size());
        assertTrue(logged("AppsFlyer", "afterlevel=10"));
        // A level that is not a number is parsed without a guard, so the `NumberFormatException`
        // reaches the caller.
        game.userInfo.SetData("role_level", "x");
        try {
            game.sdkSendPlayerInfo("levelUp");
            throw new AssertionError("a level that is no number is refused");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void crashReportReachesCrashlyticsAndBadJsonIsOnlyPrinted() {
        game.sdkReportCrash("{\"name\":\"TypeError\",\"stackTrace\":\" at foo\"}");
        // Input that is not JSON is only printed, so Crashlytics records one throwable. Its
        // message joins the name and the stack trace with a newline.
        game.sdkReportCrash("not json");
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseCrashlytics").size());
        assertEquals("TypeError\n at foo", ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).throwable.getMessage());
    }

    @Test
    public void userInfoAnswersSuccessWhenLoggedInAndFailureOtherwise() {
        // Before login the user info call fails with code -1. After a guest login it reports the
        // uid and the username "guest".
        game.sdkGetUserInfo("");
        assertTrue(logged("OceanSdk", "get userinfo fail : code:-1"));
        login();
        game.sdkGetUserInfo("");
        assertTrue(logged("OceanSdk", "get userinfo : uid:" + GSData.user.getUid() + ",username:guest"));
    }

    @Test
    public void pagesOpenTheWebScreen() {
        game.userInfo.StringToData("{\"role_id\":\"r1\",\"server_id\":\"s1\"}");
        // A notice URL is opened as given, while the agreement and privacy pages ignore their
        // argument and build a fixed path.
        game.showNotice("http://127.0.0.1:18086/notice/7");
        assertEquals("http://127.0.0.1:18086/notice/7", nextStarted().getStringExtra("url"));
        game.showUserAgreement("");
        assertEquals("http://127.0.0.1:18086/page/user_agreement", nextStarted().getStringExtra("url"));
        game.showPrivacyPolicy("");
        assertEquals("http://127.0.0.1:18086/page/privacy_policy", nextStarted().getStringExtra("url"));
        // The questionnaire ignores its argument and builds its query from `role_id` and
        // `server_id` in `userInfo`.
        game.questionnaire("ignored");
        assertEquals("http://127.0.0.1:18086/page/questionnaire?role_id=r1&server_id=s1", nextStarted().getStringExtra("url"));
        game.customerService("");
        Intent service = nextStarted();
        // No one is logged in here, so the customer service URL ends with an empty uid.
        assertEquals("http://127.0.0.1:18086/page/customer_service?uid=", service.getStringExtra("url"));
        // the customer service page loads with the JS bridge
        AgreementFullActivity web = Robolectric.buildActivity(AgreementFullActivity.class, service).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(service.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getJavascriptInterface("gsbridge") instanceof CustomerServiceJSBridge);
    }

    @Test
    public void orderHistoryListsThePaidOrdersInTheRange() {
        login();
        // "cp-1", "cp-3" and "cp-4" are paid and "cp-2" is not. With page_size 2, the first page
        // holds "cp-1" and "cp-3" and points to token "2". The second page holds "cp-4" and an
        // empty token. Unpaid "cp-2" never appears.
        server.payOrder("cp-1");
        game.sdkPay(order("cp-1"));
        awaitMessage("paySucc");
        game.sdkPay(order("cp-2"));
        awaitMessage("payFail");
        server.payOrder("cp-3");
        game.sdkPay(order("cp-3"));
        // Counting `paySucc` messages waits for each payment to finish, so the history query runs
        // only after all three paid orders exist.
        waitFor(() -> messages.stream().filter(m -> m.startsWith("paySucc:")).count() == 2);
        server.payOrder("cp-4");
        game.sdkPay(order("cp-4"));
        waitFor(() -> messages.stream().filter(m -> m.startsWith("paySucc:")).count() == 3);
        // A window of 60 seconds either side of now, in Unix seconds, covers orders made moments
        // ago. The window starting 60 seconds ahead gives an empty list and no next token.
        long now = System.currentTimeMillis() / 1000;
        String range = "{\"start_time\":" + (now - 60) + ",\"end_time\":" + (now + 60) + ",\"page_size\":2";
        // Collects only the successful history lines logged so far, so each query can be waited
        // for by the count growing.
        Supplier<List<String>> pages = () -> ShadowLog.getLogsForTag("OceanSdk").stream()
                .map(i -> i.msg).filter(m -> m.contains("history order succ")).collect(Collectors.toList());
        game.sdkQueryHistoryOrders(range + "}");
        waitFor(() -> pages.get().size() == 1);
        String page = pages.get().get(0);
        assertTrue(page.contains("\"cp_order_id\":\"cp-3\"") && page.endsWith("next page token:2"));
        assertFalse(page.contains("cp-2") || page.contains("cp-4"));
        game.sdkQueryHistoryOrders(range + ",\"page_token\":\"2\"}");
        waitFor(() -> pages.get().size() == 2);
        page = pages.get().get(1);
        assertTrue(page.contains("\"cp_order_id\":\"cp-4\"") && page.endsWith("next page token:"));
        assertFalse(page.contains("cp-1"));
        game.sdkQueryHistoryOrders("{\"start_time\":" + (now + 60) + ",\"end_time\":" + (now + 120) + ",\"page_size\":5}");
        waitFor(() -> logged("OceanSdk", "orders:[],next page token:"));
    }

    @Test
    public void pushTokensReachTheGame() throws Exception {
        game.sdkFirebaseToken("");
        // The token query answers through `getCommonMsg` with key "firebasgettoken" and a
        // non-empty token.
        JSONObject got = new JSONObject(awaitMessage("getCommonMsg"));
        assertEquals("firebasgettoken", got.getString("key"));
        assertFalse(got.getString("value").isEmpty());
        // A refreshed token from the messaging service is passed on at once under key
        // "firebasenewtoken".
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("refreshed");
        assertEquals("{\"key\":\"firebasenewtoken\",\"value\":\"refreshed\"}", message("getCommonMsg"));
    }

    @Test
    public void exchangeProductsAreListedAndReceivedOnce() {
        login();
        game.sdkOnQueryExchangeProducts("");
        // With no exchange products on the server the query logs an empty list.
        waitFor(() -> logged("--xiaomengsdk qExcg s", "[]"));
        server.addExchangeProduct("gift_1");
        server.addExchangeProduct("gift_2");
        game.sdkOnQueryExchangeProducts("");
        waitFor(() -> logged("--xiaomengsdk qExcg s", "[gift_1, gift_2]"));
        String receive = "{\"open_order_id\":\"cp-9\",\"product_id\":\"gift_1\"}";
        // Receiving is allowed once per product: gift_1 gets E1 and gift_2 gets E2, and asking for
        // gift_1 again finds no such product.
        game.sdkOnreceiveExchangeProduct(receive);
        waitFor(() -> logged("OceanSdk", "getExchange succ:E1, gift_1"));
        game.sdkOnreceiveExchangeProduct(receive.replace("gift_1", "gift_2"));
        waitFor(() -> logged("OceanSdk", "getExchange succ:E2, gift_2"));
        game.sdkOnreceiveExchangeProduct(receive);
        waitFor(() -> logged("--xiaomengsdk getExcg f", "no such exchange product"));
        // After logout the query fails with "account invalid", because there is no session to
        // query with.
        game.sdkLogout();
        game.sdkOnQueryExchangeProducts("");
        waitFor(() -> logged("--xiaomengsdk qExcg f", "account invalid"));
    }

    @Test
    public void deviceIdIsKeptOnceMade() {
        // The first call makes an id. Later calls and the cache in `UDIDModel` return the same
        // value.
        String udid = game.sdkGetUDID(null);
        assertFalse(udid.isEmpty());
        assertEquals(udid, game.sdkGetUDID(null));
        assertEquals(udid, new com.gs.android.base.utils.UDIDModel(activity).getCachedUDID());
    }
}
