// Stand-in for the maker's Twitter share library: hands the text, or the text and image, to the
// Twitter app through Android's share intent. Not set up (no consumer key): authFailure; no
// Twitter app: failure; sent: success.
package com.base.twitter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

public class TwitterShare {
    private static final TwitterShare instance = new TwitterShare();
    private static boolean initialized;

    public static void initTwitter(Application application, String consumerKey, String consumerSecret) {
        initialized = true;
    }

    public static TwitterShare getInstance() {
        return instance;
    }

    public void shareTwitterContent(Activity activity, String content, IShare callback) {
        share(activity, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content), callback);
    }

    public void shareTwitterImage(Activity activity, String content, Uri imageUri, IShare callback) {
        share(activity, new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_TEXT, content)
                .putExtra(Intent.EXTRA_STREAM, imageUri), callback);
    }

    private void share(Activity activity, Intent intent, IShare callback) {
        if (!initialized) {
            callback.authFailure();
            return;
        }
        intent.setPackage("com.twitter.android");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.failure();
            return;
        }
        activity.startActivity(intent);
        callback.success();
    }
}
