/*
 * Every request shares one form builder and one worker pool. execute merges the game's ids,
 * language and current session with the caller's params, and posts onStart to the main thread. It
 * then runs the HTTP post on a pooled thread and posts the parsed code, message and data back to
 * the main thread. onStart is posted before the work starts, and both posts go through the same
 * main-thread handler, so onStart always runs before onFinish. A null callback skips both posts,
 * so the reply is parsed and discarded.
 */
package com.gs.android.base.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gs.android.base.model.GSData;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts a form to the platform on a background thread. The platform answers
 * {"code":0,"message":"...","data":{...}}; the callback gets data or the code and message on the
 * main thread (code -1 when the platform could not be reached).
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";
    /**
     * A cached pool starts a new thread whenever none is idle, so concurrent requests do not wait
     * on each other.
     */
    private final static ExecutorService executor = Executors.newCachedThreadPool();
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void execute(final String host, final String path, Map<String, String> params, final BasicHttpCallback callback) {
        final Map<String, String> form = new HashMap<>();
        form.put("merchant_id", GameModel.getMerchantId());
        form.put("app_id", GameModel.getAppId());
        form.put("sdk_server_id", GameModel.getServerId());
        form.put("lang", GameModel.getLang());
        // The session is read when execute is called, not when the post runs, so a logout right
        // after still sends the earlier uid and token.
        if (GSData.user != null) {
            form.put("uid", GSData.user.getUid());
            form.put("token", GSData.user.getAccess_token());
        }
        if (params != null) {
            // Caller params are added last and win on a clash, e.g. notifyZone's sdk_server_id
            // replaces the one from init.
            form.putAll(params);
        }
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                Map<String, Object> data = null;
                try {
                    Map<String, Object> dict = new Gson().fromJson(post(host + path, form),
                            new TypeToken<Map<String, Object>>() {
                            }.getType());
                    // Gson reads JSON numbers in a Map as Double, so code 0 arrives as 0.0 and is
                    // narrowed here; a reply without code throws and falls into the catch below.
                    code = ((Double) dict.get("code")).intValue();
                    message = (String) dict.get("message");
                    data = (Map<String, Object>) dict.get("data");
                } catch (Exception e) {
                    LogUtils.d(TAG, path + " " + e);
                    // Any failure, such as no network, a timeout, an HTTP error status making
                    // getInputStream throw, or unparsable JSON, becomes code -1 with the exception
                    // text as message.
                    code = -1;
                    message = e.toString();
                }
                // Without a callback, the log line above is the only record of a failure.
                if (callback == null) {
                    return;
                }
                final int resultCode = code;
                final String resultMessage = message;
                final Map<String, Object> resultData = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(resultCode, resultMessage, resultData);
                    }
                });
            }
        });
    }

    private static String post(String url, Map<String, String> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // Null values are dropped rather than sent as "null", e.g. {app_id: "a b", lang: null}
            // encodes as app_id=a+b; HashMap order decides the field order.
            if (entry.getValue() == null) continue;
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each wait up to 10 seconds before throwing into execute's catch.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream os = connection.getOutputStream();
        os.write(body.toString().getBytes("UTF-8"));
        os.close();
        InputStream is = connection.getInputStream();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads 1 KB at a time until read returns -1, then decodes the whole body as UTF-8 at
        // once, so multibyte characters split across chunks stay intact.
        for (int len = is.read(buffer); len >= 0; len = is.read(buffer)) {
            result.write(buffer, 0, len);
        }
        is.close();
        connection.disconnect();
        return result.toString("UTF-8");
    }
}
