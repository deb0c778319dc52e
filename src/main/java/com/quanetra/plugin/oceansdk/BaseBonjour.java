package com.quanetra.plugin.oceansdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The game's side of a platform SDK. BaseMainActivity hands it the activity, the context and the
 * platform settings; the game calls the sdk* methods and receives the results through notify.
 */
public abstract class BaseBonjour {
    public Activity appActivity;
    public Context appContext;
    // merchant_id, app_id, sdk_server_id and app_key, from the settings file shipped with the app
    public OData.BaseData platformData = new OData.BaseData();
    // filled by the game (role_id, role_name, server_id, server_name, role_level) and by login
    public OData.UserInfoData userInfo = new OData.UserInfoData();
    public Notify notify = new Notify();
    // 1 means logged in
    public int loginState;
    public boolean initState;

    public void updateLoginState(boolean loggedIn) {
        loginState = loggedIn ? 1 : 0;
    }

    public void recordToken(String uid, String token) {
        userInfo.SetData("uid", uid);
        userInfo.SetData("token", token);
    }

    public void onLogoutCommon(boolean success) {
        if (success) {
            updateLoginState(false);
            recordToken("", "");
        }
    }

    public void onInitFinishCommon(boolean success) {
        initState = success;
    }

    public abstract void sdkInit();
    public abstract void sdkLogin(OData.BaseData loginData);
    public abstract void sdkPay(OData.PayInfoData payInfoData);
    public abstract void sdkSwitchAccount();
    public abstract void sdkSwitchAccount(String str);
    public abstract void sdkLogout();
    public abstract void sdkExit();
    public abstract void sdkShowPersonCenter();
    public abstract void sdkHidePersonCenter();
    public abstract void sdkGetProductsInfo(OData.BaseData productIds);
    public abstract void sdkShare(OData.BaseData shareData);
    public abstract void sdkInvite(OData.BaseData inviteData);
    public abstract void sdkUpgradeGuest(OData.BaseData upgradeData);
    public abstract void sdkSendPlayerInfo(String optType);
    public abstract void sdkOnNewIntent(Intent newIntent);
    public abstract void sdkOnRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults);
    public abstract void sdkOnRestart();
    public abstract void sdkOnStart();
    public abstract void sdkOnResume();
    public abstract void sdkOnPause();
    public abstract void sdkOnDestroy();
    public abstract void sdkOnStop();
    public abstract void sdkOnActivityResult(int requestCode, int resultCode, Intent data);
    public abstract void sdkShowToolBar();
    public abstract void sdkHideToolBar();
    public abstract void sdkReportCrash(String str);

    /**
     * The messages to the game, one method a kind. Each reaches the NotifyCallback the game set,
     * as the kind and a text (JSON for the ones with fields).
     */
    public class Notify {
        private NotifyCallback callback;

        public void setCallback(NotifyCallback callback) {
            this.callback = callback;
        }

        private void send(String kind, String message) {
            OLog.d(String.format("notify %s : %s", kind, message));
            if (callback != null) callback.onCallback(kind, message);
        }

        public void init() {
            send("init", "");
        }

        public void loginFail(String msg) {
            send("loginFail", msg);
        }

        // The recorded uid and token go with the given fields.
        public void sendToken(OData.BaseData data) {
            data.SetData("uid", userInfo.GetData("uid"));
            data.SetData("token", userInfo.GetData("token"));
            send("sendToken", data.toString());
        }

        public void paySucc(String orderId, String productId) {
            OData.BaseData data = new OData.BaseData();
            data.SetData("open_order_id", orderId);
            data.SetData("product_id", productId);
            send("paySucc", data.toString());
        }

        public void payFail(int code, String msg) {
            OData.BaseData data = new OData.BaseData();
            data.SetData("code", String.valueOf(code));
            data.SetData("msg", msg);
            send("payFail", data.toString());
        }

        public void logout() {
            send("logout", "");
        }

        public void getCommonMsg(String key, String value) {
            OData.BaseData data = new OData.BaseData();
            data.SetData("key", key);
            data.SetData("value", value);
            send("getCommonMsg", data.toString());
        }
    }
}
