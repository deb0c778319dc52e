package com.gs.android.base.net.model;

import android.app.Activity;
import android.content.Context;

import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.utils.LoadProgressDialog;

import java.util.Map;

/**
 * A platform request's result. Given an activity, it shows the load progress while the request
 * runs. JSON numbers in the data come back as Double. When the platform refuses the session, the
 * game is told the account is invalid, and the request fails.
 */
public abstract class BasicHttpCallback {
    public static final int CODE_ACCOUNT_INVALID = 1001;

    private final Context context;
    private LoadProgressDialog progressDialog;

    public BasicHttpCallback(Context context) {
        this.context = context;
    }

    public abstract void onRequestSuccess(Map<String, Object> dict);

    public abstract void onRequestFailed(int code, String message);

    public void onStart() {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new LoadProgressDialog(context, false);
            progressDialog.show();
        }
    }

    public void onFinish(int code, String message, Map<String, Object> data) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (code == 0) {
            onRequestSuccess(data);
            return;
        }
        if (code == CODE_ACCOUNT_INVALID) {
            GSCallbackHelper.onAccountInvalid();
        }
        onRequestFailed(code, message);
    }
}
