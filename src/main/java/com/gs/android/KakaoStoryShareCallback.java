/*
 * Turns each Kakao Story share outcome into a GS share callback with share type 2, logging each
 * event under ShareHelper's tag. The text given to the game is the gs_string_share_success or
 * gs_string_share_failed resource, read through the stored activity.
 */
package com.gs.android;

import android.app.Activity;

import com.base.kakaoshare.IShare;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.util.exception.KakaoException;

// Forwards Kakao Story share results to the GS share callbacks (channel 2)
final class KakaoStoryShareCallback implements IShare {
    final Activity activity;

    KakaoStoryShareCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onNotKakaoStoryUser() {
        LogUtils.d(ShareHelper.TAG, "kakao_share_onNotKakaoStoryUser");
        GSCallbackHelper.onShareFailed(2, 2, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed")));
    }

    @Override
    public void onSessionClosed(ErrorResult errorResult) {
        LogUtils.d(ShareHelper.TAG, "kakao_share_onSessionClosed");
        // A closed session is the one failure reported with code 1; every other failure here uses
        // code 2.
        GSCallbackHelper.onShareFailed(2, 1, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed")));
    }

    @Override
    public void onFailure(ErrorResult errorResult) {
        LogUtils.d(ShareHelper.TAG, "kakao_share_onFailure");
        GSCallbackHelper.onShareFailed(2, 2, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed")));
    }

    @Override
    public void onSuccess(MyStoryInfo myStoryInfo) {
        LogUtils.d(ShareHelper.TAG, "kakao_share_onSuccess");
        GSCallbackHelper.onShareSuccess(2, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success")));
    }

    @Override
    public void onAuthFailure(KakaoException e) {
        // The stack trace is logged before forwarding, because the KakaoException itself is not
        // passed on to the game.
        LogUtils.printExceptionStackTrace(e);
        LogUtils.d(ShareHelper.TAG, "kakao_share_onAuthFailure");
        GSCallbackHelper.onShareFailed(2, 2, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed")));
    }
}
