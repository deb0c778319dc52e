/*
 * Connects the game's platform calls to GameSDK. The sdk* overrides forward login, pay, share,
 * account, lifecycle and player-report requests. One GSCallback, registered in sdkInit, turns
 * GameSDK results into notify messages and login-state updates. Input comes from three places:
 * platformData for app configuration, userInfo for the current role and server, and OData objects
 * or JSON strings passed by the caller. sdkInit gives GameSDK.init the activity, credentials and
 * that callback, so results of later calls reach the game only after sdkInit has run. Order id,
 * product id and price from the latest sdkPay are kept in static fields, so the pay callbacks and
 * the "pay" player report can reuse them.
 */
package com.calravik.figurestorygp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gs.android.GSCallback;
import com.gs.android.GameSDK;
import com.quanetra.plugin.nativeutils.SystemUtil;
import com.quanetra.plugin.oceansdk.BaseBonjour;
import com.quanetra.plugin.oceansdk.OData;
import com.quanetra.plugin.oceansdk.OLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OceanBonjour extends BaseBonjour {
    //单例
    public static OceanBonjour Instance(){return SingletonHandler.instance;}
    private static class SingletonHandler{static final OceanBonjour instance=new OceanBonjour();}

    //获取订单信息
    private static String notifyOrderId;
    private static String notifyProductId;
    private static String notifyRealPrice;

    // 平台sdk初始化，并注册回调
    @Override
    public void sdkInit() {

        // All four values come from the platform configuration held by the base class and go to
        // GameSDK.init as read, with no check.
        String merchantId = platformData.GetData("merchant_id");
        String appId = platformData.GetData("app_id");
        String serverId = platformData.GetData("sdk_server_id");
        String appKey = platformData.GetData("app_key");

        OLog.e(String.format("--xiaomengsdk init : merchant_id:%s,app_id:%s, sdk_server_id:%s",merchantId,appId,serverId));

        // This anonymous GSCallback receives every asynchronous GameSDK result in the class. Most
        // handlers only log; the login, pay, logout, switch-account and account-invalid handlers
        // change state or notify the game.
        GameSDK.getInstance().init(appActivity,merchantId,appId,serverId,appKey,new GSCallback() {
            //登录
            @Override
            public void onLoginSuccess(Bundle bundle) {
                Log.e("--xiaomengsdk:",bundle.toString());
                //登录成功，bundle为用户信息
                String userId = bundle.getString("uid");
                String token = bundle.getString("access_token");
                //是否为游客账号，login_type为3时是游客登录
                int loginType = bundle.getInt("login_type");
                // Only login_type 3 counts as guest. Every other value stores false, including a
                // missing key, for which Bundle.getInt returns 0.
                if(loginType == 3)
                {
                    //游客账号
                    userInfo.SetBool("is_guest_account",true);
                }else
                {
                    userInfo.SetBool("is_guest_account",false);
                }

                // 获取设备id
                userInfo.SetData("sdk_device_id", sdkGetUDID(null));
                // 客户端登录成功回调
                updateLoginState(true);
                // tokenData itself carries only app_id; the uid and access token are handed over
                // through recordToken just before sendToken.
                recordToken(userId, token);
                // 发送token和用户id
                OData.BaseData tokenData = new OData.BaseData();
                // 注意此处需要app id
                tokenData.SetData("app_id", appId);
                notify.sendToken(tokenData);
                OLog.e(String.format("--xiaomengsdk login succ : uid:%s",userId));
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                //登录失败
                notify.loginFail(msg);
                OLog.e(String.format("--xiaomengsdk login fail : code:%s,errorMsg:%s",code,msg));
            }
            //支付
            @Override
            public void onPaySuccess(String orderId,String detail) {
                //支付成功
                notify.paySucc(notifyOrderId,notifyProductId);
                // paySucc above reports the order and product ids saved by the latest sdkPay; the
                // SDK's own orderId and detail appear only in this log.
                OLog.e(String.format("--xiaomengsdk pay succ : orderId:%s ,productId:%s ,Msg:%s,%s",notifyOrderId,notifyProductId,orderId,detail));
            }

            // The game gets the SDK's own code and message; the saved order and product ids appear
            // only in the log.
            @Override
            public void onPayFailure(int code, String errorMsg) {
                //支付失败
                notify.payFail(code,errorMsg);
                OLog.e(String.format("--platsdk pay fail : orderId:%s ,productId:%s ,Code:%s,Msg:%s",notifyOrderId,notifyProductId,code,errorMsg));
            }
            //获取用户信息
            @Override
            public void onGetUserInfoSuccess(Bundle bundle) {
                //获取用户信息成功，bundle为用户信息
                String userId = bundle.getString("uid");
                // User info requested through sdkGetUserInfo is only logged here; nothing is
                // stored or sent to the game.
                String userName = bundle.getString("username");
                int loginType = bundle.getInt("login_type");
                OLog.e(String.format("--xiaomengsdk get userinfo : uid:%s,username:%s,login_type:%s",userId,userName,loginType));
            }

            @Override
            public void onGetUserInfoFailure(int errCode, String errMsg) {
                //获取用户信息失败
                OLog.e(String.format("--xiaomengsdk get userinfo fail : code:%s,errorMsg:%s",errCode,errMsg));

            }

            // Orders and the next page token from sdkQueryHistoryOrders are only logged, not
            // forwarded to the game.
            @Override
            public void onQueryHistoryOrdersSuccess(String orders, String nextPageToken) {
                //获取交易历史成功
                OLog.e(String.format("--xiaomengsdk get history order succ : orders:%s,next page token:%s",orders,nextPageToken));
            }

            @Override
            public void onQueryHistoryOrdersFailure(int errCode, String errMsg) {
                //获取交易历史失败
                OLog.e(String.format("--xiaomengsdk get history order fail : code:%s,errorMsg:%s",errCode,errMsg));
            }

            // Logout and onSwitchAccount below run the same two steps, so the game is told about a
            // switched account exactly as about a logout.
            @Override
            public void onLogout() {
                //用户调用注销操作
                Log.e("--xiaomengsdk logout","succ");
                onLogoutCommon(true);
                notify.logout();
            }

            @Override
            public void onUserUpgrade(Bundle bundle) {
                //游客账户升级
                OLog.e(String.format("--xiaomengsdk user upgrade : uid:%s,username:%s,login_type:%s",bundle.getString("uid"),bundle.getString("username"),bundle.getInt("login_type")));
            }

            // An expired account restarts the SDK login flow directly; the game is not notified of
            // a logout first.
            @Override
            public void onAccountInvalid() {
                // 账号过期
                sdkLogin(null);
            }

            @Override
            public void onShareSuccess(int shareType, String msg) {
                //分享成功
                OLog.e(String.format("--xiaomengsdk share succ : share type:%s,msg:%s",shareType,msg));
            }

            @Override
            public void onShareFailure(int shareType, int errCode, String msg) {
                //分享失败
                OLog.e(String.format("--xiaomengsdk share fail :share type:%s code:%s,msg:%s",shareType,errCode,msg));
            }

            // The exchange product list requested by sdkOnQueryExchangeProducts is only logged.
            @Override
            public void onQueryExchangeProductsSuccess(List<String> products) {
                // 接口调取成功
                Log.e("--xiaomengsdk qExcg s",products.toString());
            }

            @Override
            public void onQueryExchangeProductsFailure(int errCode, String errMsg) {
                // 接口调取失败
                Log.e("--xiaomengsdk qExcg f",errMsg);
            }

            // An exchange started by sdkOnreceiveExchangeProduct ends here; its order, product and
            // info are logged but not forwarded.
            @Override
            public void onReceiveExchangeProductSuccess(String orderId, String productId, String productInfo) {
                // 接收兑换码成功
                OLog.e(String.format("--xiaomengsdk getExchange succ:%s, %s, %s",orderId,productId,productInfo));
            }

            @Override
            public void onReceiveExchangeProductFailure(int result, String msg) {
                // 接口调取失败
                Log.e("--xiaomengsdk getExcg f",msg);
            }

            // Answers to sdkShowGameTerms: acceptance and the night-push choice are only logged,
            // and the refuse and ignore handlers below likewise only log.
            @Override
            public void onGameTermsSuccess(boolean nightPush) {
                // 接受
                Log.e("--xiaomengsdk showterm","accept");
                // 夜间推送开关
                Log.e("--xiaomengsdk nightPush", String.valueOf(nightPush));
            }

            @Override
            public void onGameTermsRefuse() {
                // 拒绝
                Log.e("--xiaomengsdk showterm","refuse");
            }
            @Override
            public void onGameTermsIgnore() {
                // 忽略
                Log.e("--xiaomengsdk showterm","ignore");
            }
            @Override
            public void onSwitchAccount() {
                // 账号切换成功
                Log.e("--xiaomengsdk switch","succ");
                onLogoutCommon(true);
                notify.logout();
            }

        });
        // Init is reported as successful as soon as GameSDK.init returns; no GSCallback result is
        // awaited first.
        onInitFinishCommon(true);
        notify.init();
    }

    // 平台sdk登录
    @Override
    public void sdkLogin(OData.BaseData loginData) {
        // The outcome arrives asynchronously in onLoginSuccess or onLoginFailure of the callback
        // registered in sdkInit.
        GameSDK.getInstance().login();
    }
    // 平台sdk支付
    @Override
    public void sdkPay(OData.PayInfoData payInfoData) {

        // open_order_id is the game's own order id, which onPaySuccess later reports back together
        // with product_id.
        String payOrderId = payInfoData.GetData("open_order_id");
        String payProductId = payInfoData.GetData("product_id");
        String serverId = payInfoData.GetData("server_id");
        String serverName = payInfoData.GetData("server_name");
        String payUrl = payInfoData.GetData("pay_call_back_url");
        String extraInfo = payInfoData.GetData("extra");
        String realPrice = payInfoData.GetData("real_price");

        // Saved before pay is called because the result callbacks do not receive the product id;
        // onPaySuccess and onPayFailure read these fields instead.
        notifyOrderId = payOrderId;
        notifyProductId = payProductId;
        notifyRealPrice = realPrice;

        // 游戏服id & 区服名 & 订单号 & 商品productID & 回调地址 & 额外信息
        GameSDK.getInstance().pay(serverId,serverName,payOrderId,payProductId,payUrl,extraInfo);
    }
    // 平台sdk切换账号
    @Override
    public void sdkSwitchAccount() {
        // 未登录状态，游戏调用切换账号，则走SDK登录流程
        if (loginState == 1) {
            // When loginState is 1, the SDK's switch flow runs and its result comes through
            // onSwitchAccount; any other value starts a fresh login.
            GameSDK.getInstance().switchAccount();
        } else {
            sdkLogin(null);
        }
    }
    // 平台sdk切换账号
    @Override
    public void sdkSwitchAccount(String str) {
        // 未登录状态，游戏调用切换账号，则走SDK登录流程
        if (loginState == 1) {
            // Same decision as the no-argument overload.
            GameSDK.getInstance().switchAccount();
        } else {
            sdkLogin(null);
        }
    }
    // 平台sdk注销
    @Override
    public void sdkLogout() {
        GameSDK.getInstance().logout();
    }
    // 退出游戏
    @Override
    public void sdkExit()
    {
        // Exit goes through SystemUtil's confirmation dialog rather than through GameSDK.
        SystemUtil.showExitConfirm(this.appActivity);
    }
    // 显示用户中心
    @Override
    public void sdkShowPersonCenter() {
        GameSDK.getInstance().userCenter();
    }
    @Override
    public void sdkHidePersonCenter() {

    }

    @Override
    public void sdkGetProductsInfo(OData.BaseData productIds) {

    }

    // 请在游戏内触发分享时调用该方法
    @Override
    public void sdkShare(OData.BaseData shareData) {
        String shareId = shareData.GetData("share_id");
        String shareCaption = shareData.GetData("share_info_content");
        String shareImageFile = shareData.GetData("share_img_local_url");
        String shareUrl = shareData.GetData("share_target_url");
        Uri uri;
        if (shareImageFile != null && !shareImageFile.equals(""))
        {
            uri = Uri.parse("file://"+shareImageFile);
            Log.e("--xiaomengsdk share",uri.getPath());
        }
        else if (shareUrl != null && !shareUrl.equals(""))
        {
            uri = Uri.parse(shareUrl);
            Log.e("--xiaomengsdk share",String.valueOf(uri));
        }
        else {
            // With neither an image nor a URL, the method returns before share_id is checked, so
            // even the caption-only ids share nothing.
            Log.e("--xiaomengsdk share","uri error");
            return;
        }
        // facebook text
        if (shareId.equals("1001"))
        {
            Log.e("--xiaomengsdk share ","match facebookContent");
            GameSDK.getInstance().facebookShare(this.appActivity, shareCaption);
        }
        // facebook uri
        else if (shareId.equals("1002"))
        {
            Log.e("--xiaomengsdk share ","match facebookUri");
            GameSDK.getInstance().facebookShare(this.appActivity, uri);
        }
        // twitter text
        else if (shareId.equals("1101"))
        {
            Log.e("--xiaomengsdk share ","match twitterContent");
            GameSDK.getInstance().twitterShare(this.appActivity, shareCaption);
        }
        // twitter text + uri
        else if (shareId.equals("1102"))
        {
            Log.e("--xiaomengsdk share ","match twitterUri");
            GameSDK.getInstance().twitterShare(this.appActivity, shareCaption, uri);
        }
        else
        {
            // Any other share_id ends here: nothing is shared, even though a uri was found above.
            Log.e("--xiaomengsdk share ","no match");
        }
    }

    @Override
    public void sdkInvite(OData.BaseData inviteData) {
    }

    @Override
    public void sdkUpgradeGuest(OData.BaseData upgradeData) {
    }

    // 上报玩家角色相关信息
    @Override
    public void sdkSendPlayerInfo(String optType) {
        // Role and server fields are read from userInfo at call time; none is checked before use.
        String roleId = userInfo.GetData("role_id");
        String roleName = userInfo.GetData("role_name");
        String serverId = userInfo.GetData("server_id");
        String serverName = userInfo.GetData("server_name");
        String level = userInfo.GetData("role_level");

        // Each recognised optType (levelUp only on some levels) sends one event name with the same
        // map to both the AppsFlyer and Firebase trackers; unrecognised types are only logged.
        if(optType.equals("createName"))
        {
            GameSDK.getInstance().createRole(roleId,roleName,serverId,serverName);
            Map<String, Object> eventAF = new HashMap<String, Object>();
            eventAF.put("uid",roleId);
            eventAF.put("username",roleName);
            GameSDK.getInstance().appsflyerTrackEvent(this.appContext,"af_complete_registration",eventAF);
            GameSDK.getInstance().firebaseTrackEvent(this.appContext,"af_complete_registration",eventAF);
            OLog.e(String.format("--xiaomengsdk sendPlayerInfo %s : %s","create role",roleId));

        }else if (optType.equals("enterGame"))
        {
            // enterGame passes the SDK's own server id from platformData alongside the game's
            // server id from userInfo.
            String sdkServerId = platformData.GetData("sdk_server_id");
            GameSDK.getInstance().notifyZone(sdkServerId,roleId,roleName,serverId,serverName);
            Map<String, Object> eventAF = new HashMap<String, Object>();
            eventAF.put("uid",roleId);
            GameSDK.getInstance().appsflyerTrackEvent(this.appContext,"af_login",eventAF);
            GameSDK.getInstance().firebaseTrackEvent(this.appContext,"af_login",eventAF);
            OLog.e(String.format("--xiaomengsdk sendPlayerInfo %s : %s","enter game",roleId));

        }else if (optType.equals("levelUp"))
        {
            // Only level 2 and multiples of 5 are tracked. "2" matches as a string and skips
            // parsing; "10" parses to 10, and 10 % 5 == 0 passes; "7" is skipped. A non-numeric
            // level makes Integer.parseInt throw NumberFormatException.
            if (level.equals("2") || Integer.parseInt(level)%5 == 0)
            {
                Map<String, Object> eventAF = new HashMap<String, Object>();
                eventAF.put("uid",roleId);
                eventAF.put("username",roleName);
                eventAF.put("afterlevel",level);
                GameSDK.getInstance().appsflyerTrackEvent(this.appContext,"af_level_up",eventAF);
                GameSDK.getInstance().firebaseTrackEvent(this.appContext,"af_level_up",eventAF);
                OLog.e(String.format("--xiaomengsdk sendPlayerInfo %s : %s, %s","level up",roleId,level));
            }

        }else if (optType.equals("endguide"))
        {
            Map<String, Object> eventAF = new HashMap<String, Object>();
            eventAF.put("uid",roleId);
            eventAF.put("username",roleName);
            GameSDK.getInstance().appsflyerTrackEvent(this.appContext,"af_tutorial_complete",eventAF);
            GameSDK.getInstance().firebaseTrackEvent(this.appContext,"af_tutorial_complete",eventAF);
            OLog.e(String.format("--xiaomengsdk sendPlayerInfo %s : %s","end guide",roleId));

        }
        else if (optType.equals("pay"))
        {
            // 内购
            Map<String, Object> eventAF = new HashMap<String, Object>();
            // productid and price are the ones saved by the latest sdkPay, so this report
            // describes that order only when sent after it; before any sdkPay both map values are
            // null.
            eventAF.put("uid",roleId);
            eventAF.put("username",roleName);
            eventAF.put("productid",notifyProductId);
            eventAF.put("price",notifyRealPrice);
            GameSDK.getInstance().appsflyerTrackEvent(this.appContext,"af_purchase",eventAF);
            GameSDK.getInstance().firebaseTrackEvent(this.appContext,"af_purchase",eventAF);
            OLog.e(String.format("--xiaomengsdk sendPlayerInfo %s : %s","pay",roleId));

        }
        else
        {
            OLog.e(String.format("--xiaomengsdk sendPlayerInfo other type : %s ,return", optType));
        }

    }

    // 以下是activity常用方法
    @Override
    public void sdkOnNewIntent(Intent newIntent) {

    }

    @Override
    public void sdkOnRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
    }

    @Override
    public void sdkOnRestart() {

    }

    @Override
    public void sdkOnStart() {

    }
    // 设置GameSDK
    @Override
    public void sdkOnResume() {
        // Resume and pause map to the SDK's online and offline calls, and destroy to appDestroy;
        // each passes the activity held by the base class.
        GameSDK.getInstance().appOnline(this.appActivity);
    }
    @Override
    public void sdkOnPause() {
        GameSDK.getInstance().appOffline(this.appActivity);
    }

    @Override
    public void sdkOnDestroy() { GameSDK.getInstance().appDestroy(this.appActivity); }

    @Override
    public void sdkOnStop() {

    }
    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void sdkShowToolBar() {
    }

    @Override
    public void sdkHideToolBar() {
    }

    // 崩溃相关以及异常上报
    @Override
    public void sdkReportCrash(String str) {
        try {
            // str must be a JSON object. optString gives "" for a missing name or stackTrace, so
            // the message can be just a newline.
            JSONObject config = new JSONObject(str);
            String errName = config.optString("name");
            String errTxt = config.optString("stackTrace");
            // The reported stack text travels only inside the message; the Exception's own stack
            // trace is that of this method, and recordException logs it to Crashlytics as a
            // non-fatal event.
            Exception exception = new Exception(errName + "\n" + errTxt);
            FirebaseCrashlytics.getInstance().recordException(exception);
            Log.e("--xiaomengsdk report",errName);
        } catch (JSONException e) {
            // Malformed JSON reports nothing to Crashlytics; only the parse error's stack trace is
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * The result arrives asynchronously in onGetUserInfoSuccess or onGetUserInfoFailure.
     */
    public void sdkGetUserInfo(String e)
    {
        //获取用户信息
        GameSDK.getInstance().userInfo();
    }

    public void customerService(String serviceData)
    {
        //显示客服界面
        GameSDK.getInstance().customerService();
    }
    public void showNotice(String url)
    {
        //显示公告界面
        GameSDK.getInstance().showNotice(url);
    }
    public void showUserAgreement(String url)
    {
        // 显示用户协议页面
        GameSDK.getInstance().showUserAgreement();
    }

    public void showPrivacyPolicy(String url)
    {
        // 显示隐私协议页面
        GameSDK.getInstance().showPrivacyPolicy();
    }

    public void questionnaire(String roleId)
    {
        String id = userInfo.GetData("role_id");
        String serverId = userInfo.GetData("server_id");
        // 显示问卷
        GameSDK.getInstance().questionnaire(id, serverId);
    }

    // 订单历史
    public void sdkQueryHistoryOrders(String query)
    {
        OData.BaseData queryData = new OData.BaseData();
        // query is a serialized BaseData string. start_time, end_time and page_size must be
        // present and numeric, or the parse calls below throw NumberFormatException.
        queryData.StringToData(query);

        long startTime = Long.parseLong(queryData.GetData("start_time"));
        long endTime = Long.parseLong(queryData.GetData("end_time"));
        int pageSize = Integer.parseInt(queryData.GetData("page_size"));

        // page_token is passed unparsed; results arrive in onQueryHistoryOrdersSuccess or
        // onQueryHistoryOrdersFailure.
        GameSDK.getInstance().queryHistoryOrders(startTime, endTime, pageSize, queryData.GetData("page_token"));
    }

    public void sdkFirebaseToken(String s)
    {
        // getToken completes asynchronously. The token reaches the game later through notify under
        // "firebasgettoken", a different key from the "firebasenewtoken" used by the messaging
        // service for refreshed tokens.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure the game receives no message at all, only a log entry.
                        if (!task.isSuccessful()) {
                            Log.e("--xiaomengsdk token","fail");
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        notify.getCommonMsg("firebasgettoken",token);
                    }
                });
    }

    // 查询兑换码
    public void sdkOnQueryExchangeProducts(String result)
    {
        // 直接调取接口
        GameSDK.getInstance().queryExchangeProducts();
    }

    // 接收兑换码
    public void sdkOnreceiveExchangeProduct(String json)
    {

        // The server comes from the role stored in userInfo, while order, product, verify URL and
        // extra come from the json argument.
        String serverId = userInfo.GetData("server_id");
        String serverName = userInfo.GetData("server_name");

        // 游戏订单ID
        OData.BaseData exchangeData = new OData.BaseData();
        exchangeData.StringToData(json);
        String cpOrderId = exchangeData.GetData("open_order_id");
        String productId = exchangeData.GetData("product_id");

        String verifyUrl = exchangeData.GetData("verifyurl");
        String extra = exchangeData.GetData("extra");

        GameSDK.getInstance().receiveExchangeProduct(serverId, serverName, cpOrderId, productId, verifyUrl, extra);
    }

    // 获取UDID
    public String sdkGetUDID(String s)
    {
        // Also called by onLoginSuccess to fill sdk_device_id.
        return GameSDK.getInstance().getUDID();
    }

    // 用户协议弹框
    public void sdkShowGameTerms(String s)
    {
        // The player's answer comes back through onGameTermsSuccess, onGameTermsRefuse or
        // onGameTermsIgnore.
        GameSDK.getInstance().showGameTerms();
    }

    // 社交分享
    public void socialShare(String json)
    {
        // Entry point for a JSON string: it is deserialized into BaseData and then follows exactly
        // the sdkShare path.
        OData.BaseData shareData = new OData.BaseData();
        shareData.StringToData(json);
        sdkShare(shareData);
    }
}
