/*
 * Fire-and-forget reports: each builds a form and posts it with no callback, so NetworkUtil shows
 * no progress and discards the reply, and a failure to reach the platform is only logged.
 */
package com.gs.android.base.model;

import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports to the platform: errors and the outcome of an action.
 */
public class CollectionApi {
    public static void errorLog(String location, String error) {
        Map<String, String> params = new HashMap<>();
        params.put("location", location);
        params.put("error", error);
        NetworkUtil.execute(Host.sdkHost, "/gapi/log/error", params, null);
    }

    public static void simpleLogWithAction(String action, boolean success, int code, String message) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        // success and code go as text, e.g. false and 403 become "false" and "403"; a null message
        // is left out of the form.
        params.put("success", String.valueOf(success));
        params.put("code", String.valueOf(code));
        params.put("message", message);
        NetworkUtil.execute(Host.sdkHost, "/gapi/log/action", params, null);
    }
}
