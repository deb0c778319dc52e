// Stand-in for the maker's Facebook share library: hands the text or image to the Facebook app
// through Android's share intent. Not set up (no app id) or no Facebook app: onError; sent:
// onSuccess.
package com.base.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.share.Sharer;

public class FaceBookShare {
    private static final FaceBookShare instance = new FaceBookShare();
    private static String appId;

    public static void init(Application application, String facebookAppId) {
        appId = facebookAppId;
    }

    public static FaceBookShare getInstance() {
        return instance;
    }

    public void shareToFaceBook(Activity activity, String content, IShare callback) {
        share(activity, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content), callback);
    }

    public void shareImageToFaceBook(Activity activity, Uri uri, IShare callback) {
        share(activity, new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri), callback);
    }

    private void share(Activity activity, Intent intent, IShare callback) {
        if (TextUtils.isEmpty(appId)) {
            callback.onError(new FacebookException("Facebook is not set up"));
            return;
        }
        intent.setPackage("com.facebook.katana");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onError(new FacebookException("the Facebook app is not installed"));
            return;
        }
        activity.startActivity(intent);
        callback.onSuccess(new Sharer.Result(null));
    }
}
