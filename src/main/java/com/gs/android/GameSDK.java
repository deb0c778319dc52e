/*
 * Serves as the game-facing singleton. init stores the activity and game identity, loads the
 * platform host and installs the game's callback. After that, each public call either posts a form
 * to the platform through NetworkUtil or opens an SDK screen through Router. Network results come
 * back on the main thread in BasicHttpCallback subclasses, which update GSData.user where needed
 * and forward to GSCallbackHelper. GSData.user is the shared signed-in state: login sets it,
 * logout and switchAccount clear it, and NetworkUtil and report read it to attach or skip the
 * session. init must run before any other call, because those calls use the stored activity, ids
 * and host.
 */
package com.gs.android;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.model.GSData;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.HwIdHelper;
import com.gs.android.base.utils.LanguageUtils;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.utils.SpUtils;
import com.gs.android.base.utils.TouristUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform SDK's entry point. Results reach the game's GSCallback through GSCallbackHelper.
 */
public class GameSDK {
    private static final String TAG = "GameSDK";
    /**
     * Created on the first getInstance call; the second null check inside the synchronized block
     * keeps two racing threads from each building an instance.
     */
    private static GameSDK sInstance;
    /**
     * The activity given to init; request callbacks use it for the progress dialog, and page()
     * uses it to read string resources.
     */
    private Activity activity;

    public static GameSDK getInstance() {
        if (sInstance == null)
            synchronized (GameSDK.class) {
                if (sInstance == null) {
                    sInstance = new GameSDK();
                }
            }
        return sInstance;
    }

    /**
     * The callback is installed before anything can report a result, and GameModel and Host must
     * be filled before any request, since NetworkUtil reads their ids and host. The tourist-save
     * switch comes from the boolean resource gs_config_tourist_save_switch into the shared config.
     */
    public void init(Activity activity, String merchantId, String appId, String serverId, String appKey, GSCallback callback) {
        this.activity = activity;
        GameModel.init(activity, merchantId, appId, serverId);
        GSCallbackHelper.setCallback(callback);
        Host.init(activity);
        GSData.sdkConfig.setConfig_tourist_save_switch(activity.getResources().getBoolean(
                ResourceUtil.getBoolId(activity, "gs_config_tourist_save_switch")));
        LanguageUtils.translateLang(activity);
        Router.init(activity.getApplication());
        ToastUtils.init(activity.getApplication());
        ShareHelper.init(activity, activity.getApplication());
    }

    // The device's guest sign-in: the cached guest access key names the account, if there is one.
    public void login() {
        // The app id keys both the cached and the saved guest key, so each game keeps its own
        // guest account on the device.
        final String gameId = GameModel.getAppId();
        new TouristUtils().getCachedTouristAccessKey(activity, gameId, new TouristUtils.TouristRecoverListener() {
            @Override
            public void onRecoverFinish(String accessKey) {
                // If accessKey is null, NetworkUtil.post leaves it out of the form, so only udid
                // is sent.
                Map<String, String> params = new HashMap<>();
                params.put("udid", getUDID());
                params.put("access_key", accessKey);
                NetworkUtil.execute(Host.sdkHost, "/gapi/user/guest_login", params, new BasicHttpCallback(activity) {
                    @Override
                    public void onRequestSuccess(Map<String, Object> dict) {
                        // The reply map is written back to JSON so Gson can bind it to User's
                        // fields by name.
                        User user = new Gson().fromJson(new Gson().toJson(dict), User.class);
                        // The user is stored before the game hears of success, so userInfo or a
                        // request made inside onLoginSuccess already sees the session.
                        GSData.user = user;
                        // The returned access key replaces the cached one for this app id.
                        new TouristUtils().saveTouristAccessKey(activity, gameId, user.getAccess_key());
                        SpUtils.saveAccount(activity, user.getUsername());
                        GSCallbackHelper.onLoginSuccess(toBundle(user));
                    }

                    @Override
                    public void onRequestFailed(int code, String message) {
                        GSCallbackHelper.onLoginFailure(code, message);
                    }
                });
            }
        });
    }

    /**
     * Only uid, username, access_token and login_type reach the game; access_key stays inside the
     * SDK.
     */
    private static Bundle toBundle(User user) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", user.getUid());
        bundle.putString("username", user.getUsername());
        bundle.putString("access_token", user.getAccess_token());
        bundle.putInt("login_type", user.getLogin_type());
        return bundle;
    }

    /**
     * Answers from memory with no request; code -1 means no one is signed in.
     */
    public void userInfo() {
        if (GSData.user != null) {
            GSCallbackHelper.onGetUserInfoSuccess(toBundle(GSData.user));
        } else {
            GSCallbackHelper.onGetUserInfoFailure(-1, "not logged in");
        }
    }

    /**
     * Clears only GSData.user; the guest key saved by login is not touched here, and onLogout
     * fires at once with no request.
     */
    public void logout() {
        GSData.user = null;
        GSCallbackHelper.onLogout();
    }

    public void switchAccount() {
        GSData.user = null;
        GSCallbackHelper.onSwitchAccount();
    }

    /**
     * Fields shared by pay and receiveExchangeProduct; each caller then adds its own callback
     * address.
     */
    private static Map<String, String> orderParams(String serverId, String serverName, String cpOrderId, String productId, String extra) {
        Map<String, String> params = new HashMap<>();
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("cp_order_id", cpOrderId);
        params.put("product_id", productId);
        params.put("extra", extra);
        return params;
    }

    /**
     * serverId here is the game's own server and goes as server_id, while the SDK server id from
     * init still goes as sdk_server_id.
     */
    public void pay(String serverId, String serverName, String cpOrderId, String productId, String payCallbackUrl, String extra) {
        Map<String, String> params = orderParams(serverId, serverName, cpOrderId, productId, extra);
        params.put("pay_callback_url", payCallbackUrl);
        NetworkUtil.execute(Host.sdkHost, "/gapi/pay/create_order", params, new BasicHttpCallback(activity) {
            @Override
            public void onRequestSuccess(Map<String, Object> dict) {
                GSCallbackHelper.onPaySuccess((String) dict.get("order_id"), new Gson().toJson(dict));
            }

            @Override
            public void onRequestFailed(int code, String message) {
                GSCallbackHelper.onPayFailure(code, message);
            }
        });
    }

    /**
     * Times and page size go as decimal strings; a null pageToken is left out of the form
     * entirely.
     */
    public void queryHistoryOrders(long startTime, long endTime, int pageSize, String pageToken) {
        Map<String, String> params = new HashMap<>();
        params.put("start_time", String.valueOf(startTime));
        params.put("end_time", String.valueOf(endTime));
        params.put("page_size", String.valueOf(pageSize));
        params.put("page_token", pageToken);
        NetworkUtil.execute(Host.sdkHost, "/gapi/pay/history", params, new BasicHttpCallback(activity) {
            @Override
            public void onRequestSuccess(Map<String, Object> dict) {
                // orders is re-serialised, so the game gets the list as JSON text rather than
                // parsed maps.
                GSCallbackHelper.onQueryHistoryOrdersSuccess(new Gson().toJson(dict.get("orders")), (String) dict.get("next_page_token"));
            }

            @Override
            public void onRequestFailed(int code, String message) {
                GSCallbackHelper.onQueryHistoryOrdersFailure(code, message);
            }
        });
    }

    public void queryExchangeProducts() {
        // No params of its own: the form holds only the ids, lang and session that NetworkUtil
        // always adds.
        NetworkUtil.execute(Host.sdkHost, "/gapi/exchange/list", null, new BasicHttpCallback(activity) {
            @Override
            public void onRequestSuccess(Map<String, Object> dict) {
                GSCallbackHelper.onQueryExchangeProductsSuccess((List<String>) dict.get("products"));
            }

            @Override
            public void onRequestFailed(int code, String message) {
                GSCallbackHelper.onQueryExchangeProductsFailure(code, message);
            }
        });
    }

    public void receiveExchangeProduct(String serverId, String serverName, String cpOrderId, String productId, String verifyUrl, String extra) {
        Map<String, String> params = orderParams(serverId, serverName, cpOrderId, productId, extra);
        params.put("verify_url", verifyUrl);
        NetworkUtil.execute(Host.sdkHost, "/gapi/exchange/receive", params, new BasicHttpCallback(activity) {
            @Override
            public void onRequestSuccess(Map<String, Object> dict) {
                GSCallbackHelper.onReceiveExchangeProductSuccess((String) dict.get("order_id"), (String) dict.get("product_id"), (String) dict.get("product_info"));
            }

            @Override
            public void onRequestFailed(int code, String message) {
                GSCallbackHelper.onReceiveExchangeProductFailure(code, message);
            }
        });
    }

    // Role and session reports: only logged, and only sent while signed in.
    private void report(final String path, Map<String, String> params) {
        if (GSData.user == null) {
            return;
        }
        // The null context keeps BasicHttpCallback from showing a progress dialog, so these
        // background reports never cover the game's screen.
        NetworkUtil.execute(Host.sdkHost, path, params, new BasicHttpCallback(null) {
            @Override
            public void onRequestSuccess(Map<String, Object> dict) {
                LogUtils.d(TAG, path + " reported");
            }

            @Override
            public void onRequestFailed(int code, String message) {
                LogUtils.d(TAG, path + " failed: " + code + " " + message);
            }
        });
    }

    public void createRole(String roleId, String roleName, String serverId, String serverName) {
        Map<String, String> params = new HashMap<>();
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        report("/gapi/role/create", params);
    }

    /**
     * The caller's sdkServerId overrides the one NetworkUtil takes from init, because params are
     * merged after the base fields.
     */
    public void notifyZone(String sdkServerId, String roleId, String roleName, String serverId, String serverName) {
        Map<String, String> params = new HashMap<>();
        params.put("sdk_server_id", sdkServerId);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        report("/gapi/role/enter_zone", params);
    }

    public void appOnline(Activity activity) {
        // The session reports send no params of their own, so their form holds only the base
        // fields and the session.
        report("/gapi/session/online", null);
    }

    public void appOffline(Activity activity) {
        report("/gapi/session/offline", null);
    }

    public void appDestroy(Activity activity) {
        report("/gapi/session/destroy", null);
    }

    public void appsflyerTrackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);
    }

    public void firebaseTrackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Every value is sent as its String.valueOf text, so 3 becomes "3" and a null value
        // becomes "null".
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : eventValues.entrySet()) {
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
    }

    public String getUDID() {
        // Uses the application context saved by init rather than the stored activity.
        return HwIdHelper.getUdid(GameModel.getApplicationContext());
    }

    public void showGameTerms() {
        Router.getInstance().build("/loginMenu/PreLoginContractsActivity").navigation();
    }

    public void facebookShare(Activity activity, String content) {
        ShareHelper.facebookShare(activity, content);
    }

    public void facebookShare(Activity activity, Uri uri) {
        ShareHelper.facebookShare(activity, uri);
    }

    public void twitterShare(Activity activity, String content) {
        ShareHelper.twitterShare(activity, content);
    }

    public void twitterShare(Activity activity, String content, Uri uri) {
        ShareHelper.twitterShareImage(activity, content, uri);
    }

    // The SDK's pages open in its web screen, at the addresses in the app's settings.
    private void showPage(Uri.Builder page, String type) {
        // The built URL and a type tag reach the web screen as extras named url and type.
        Router.getInstance().build("/web/AgreementFullActivity")
                .withString("url", page.build().toString())
                .withString("type", type)
                .navigation();
    }

    private Uri.Builder page(String name) {
        // Reads the named string resource as a URL and returns a builder, so callers can append
        // query parameters, each of which Uri.Builder encodes.
        return Uri.parse(activity.getString(ResourceUtil.getStringId(activity, name))).buildUpon();
    }

    private String uid() {
        // When signed out this is the empty string, so the pages receive "uid=" with no value
        // rather than no parameter.
        return GSData.user == null ? "" : GSData.user.getUid();
    }

    public void userCenter() {
        showPage(page("gs_url_user_center").appendQueryParameter("uid", uid()), "user_center");
    }

    public void customerService() {
        showPage(page("gs_url_customer_service").appendQueryParameter("uid", uid()), "customer_service");
    }

    public void showNotice(String url) {
        // The game's URL is used as given, with no parameters added.
        showPage(Uri.parse(url).buildUpon(), "notice");
    }

    public void showUserAgreement() {
        showPage(page("gs_url_user_agreement"), "user_agreement");
    }

    public void showPrivacyPolicy() {
        showPage(page("gs_url_privacy_policy"), "privacy_policy");
    }

    public void questionnaire(String roleId, String serverId) {
        // roleId and serverId are appended in that order and encoded, e.g. a roleId of "r 1" is
        // sent as r%201.
        showPage(page("gs_url_questionnaire").appendQueryParameter("role_id", roleId)
                .appendQueryParameter("server_id", serverId), "questionnaire");
    }
}
