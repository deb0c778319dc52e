/*
 * Sends text, images, links or files to Facebook, Twitter or KakaoStory and reports the result to
 * the game through GSCallbackHelper. init sets up Facebook with an app id read from string
 * resources, and sets up Twitter only when both of its credentials are present. Each Facebook and
 * Twitter share method passes its content to that platform's singleton together with an anonymous
 * listener. The listener turns each outcome into onShareSuccess or onShareFailed with a platform
 * code (0 Facebook, 1 Twitter), a status code (1 cancel, 2 error) and a localized message looked
 * up by resource name. Kakao results go to KakaoStoryShareCallback instead.
 */
package com.gs.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.base.facebook.FaceBookShare;
import com.base.facebook.IShare;
import com.base.kakaoshare.KakaoStoryShare;
import com.base.twitter.TwitterShare;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;

import java.io.File;
import java.util.List;

public class ShareHelper {

    /**
     * Shared log tag, not final; the Kakao share callback in this package logs under it as
     * well.
     */
    static String TAG = "ShareHelper";


    /**
     * Facebook is set up without any check, but Twitter is guarded. An empty or missing Twitter
     * credential only skips the Twitter setup and logs it, and init still returns normally.
     */
    public static void init(Context context, Application application) {
        //facebook
        FaceBookShare.init(application,
                context.getString(ResourceUtil.getStringId(context, "facebook_app_id")));
        LogUtils.d(TAG, "fb_init_success");

        //twitter
        String consumerKey = context.getString(ResourceUtil.getStringId(context, "consumer_key"));
        String consumerSecret = context.getString(ResourceUtil.getStringId(context, "consumer_secret"));
        // TextUtils.isEmpty treats both null and "" as empty, so both the key and the secret must
        // have real values for initTwitter to run.
        if (!TextUtils.isEmpty(consumerKey) && !TextUtils.isEmpty(consumerSecret)) {
            TwitterShare.initTwitter(application, consumerKey, consumerSecret);
            LogUtils.d(TAG, "twitter_init_success");
        } else {
            LogUtils.d(TAG, "twitter_init_failed_params_null");
        }
    }


    //分享Facebook 纯文字
    public static void facebookShare(final Activity activity, String content) {
        LogUtils.d(TAG, "fb_share_start");
        // The activity is captured as final so the listener can resolve localized strings when the
        // platform answers later. Every outcome here is reported with platform code 0.
        FaceBookShare.getInstance().shareToFaceBook(activity, content, new IShare() {

            @Override
            public void onSuccess(Sharer.Result result) {
                GSCallbackHelper.onShareSuccess(0, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success")));
                LogUtils.d(TAG, "fb_share_success");
            }

            @Override
            public void onCancel() {
                // A cancel is reported through the failure path with status 1. Callers can only
                // tell it apart from a real error (status 2) by that code.
                GSCallbackHelper.onShareFailed(0, 1, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_cancel")));
                LogUtils.d(TAG, "fb_share_cancel");
            }

            @Override
            public void onError(FacebookException error) {
                // The exception is printed to the log before the failure callback fires. The
                // FacebookException itself is not passed on to GSCallbackHelper.
                LogUtils.printExceptionStackTrace(error);
                GSCallbackHelper.onShareFailed(0, 2, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed")));
                LogUtils.d(TAG, "fb_share_onError");
            }
        });
    }


    //分享Facebook 图片
    public static void facebookShare(final Activity activity, Uri uri) {
        LogUtils.d(TAG, "fb_share_start");
        // This overload takes an image Uri instead of text. It uses the same result mapping as the
        // text share: success, cancel as status 1, error as status 2.
        FaceBookShare.getInstance().shareImageToFaceBook(activity, uri, new IShare() {

            @Override
            public void onSuccess(Sharer.Result result) {
                GSCallbackHelper.onShareSuccess(0, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success")));
                LogUtils.d(TAG, "fb_share_success");
            }

            @Override
            public void onCancel() {
                GSCallbackHelper.onShareFailed(0, 1, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_cancel")));
                LogUtils.d(TAG, "fb_share_cancel");
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.printExceptionStackTrace(error);
                GSCallbackHelper.onShareFailed(0, 2, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed")));
                LogUtils.d(TAG, "fb_share_onError");
            }
        });
    }

    public static void twitterShare(final Activity activity, String content) {
        LogUtils.d(TAG, "tw_share_start");
        // The listener type is written with its full package name because the imported IShare is
        // the Facebook interface. Twitter outcomes all use platform code 1.
        TwitterShare.getInstance().shareTwitterContent(activity, content, new com.base.twitter.IShare() {
            @Override
            public void success() {
                GSCallbackHelper.onShareSuccess(1, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success")));
                LogUtils.d(TAG, "tw_share_success");
            }

            @Override
            public void cancle() {
                GSCallbackHelper.onShareFailed(1, 1, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_cancel")));
                LogUtils.d(TAG, "tw_share_cancel");
            }

            @Override
            public void failure() {
                GSCallbackHelper.onShareFailed(1, 2, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed")));
                LogUtils.d(TAG, "tw_share_failed");
            }

            @Override
            public void authFailure() {
                // An authorization failure gets the same status 2 and message as an ordinary
                // failure. Only the log line tells the two apart.
                GSCallbackHelper.onShareFailed(1, 2, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed")));
                LogUtils.d(TAG, "tw_share_auth_failed");
            }
        });
    }


    public static void twitterShareImage(final Activity activity, String content, Uri imageUri) {
        LogUtils.d(TAG, "tw_share_start");
        // This is the image variant: the text and the image Uri are sent together, and results
        // follow the same mapping as twitterShare.
        TwitterShare.getInstance().shareTwitterImage(activity, content, imageUri, new com.base.twitter.IShare() {
            @Override
            public void success() {
                GSCallbackHelper.onShareSuccess(1, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success")));
                LogUtils.d(TAG, "tw_share_success");
            }

            @Override
            public void cancle() {
                GSCallbackHelper.onShareFailed(1, 1, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_cancel")));
                LogUtils.d(TAG, "tw_share_cancel");
            }

            @Override
            public void failure() {
                GSCallbackHelper.onShareFailed(1, 2, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed")));
                LogUtils.d(TAG, "tw_share_failed");
            }

            @Override
            public void authFailure() {
                GSCallbackHelper.onShareFailed(1, 2, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed")));
                LogUtils.d(TAG, "tw_share_auth_failed");
            }
        });
    }

    public static void kakaoStoryShareContent(Activity activity, String content) {
        LogUtils.d(TAG, "kakao_share_start");
        // Kakao results are handled by a named callback class, not an inline listener. A new
        // instance is made for each share and holds the activity.
        KakaoStoryShare.getInstance().shareContent(activity, content, new KakaoStoryShareCallback(activity));
    }

    public static void kakaoStoryShareContentAndLink(Activity activity, String contentMsg, String img) {
        LogUtils.d(TAG, "kakao_share_start");
        // The image is passed as a String, not a Uri, and goes straight to shareContentAndLink.
        KakaoStoryShare.getInstance().shareContentAndLink(activity, contentMsg, img, new KakaoStoryShareCallback(activity));
    }

    public static void kakaoStoryShareContentAndFiles(Activity activity, String contentMsg, List<File> fileList) {
        LogUtils.d(TAG, "kakao_share_start");
        // The list of files is handed to KakaoStoryShare as it is, with no null or empty check
        // here.
        KakaoStoryShare.getInstance().shareContentAndFiles(activity, contentMsg, fileList, new KakaoStoryShareCallback(activity));
    }
}
