// Stand-in for the maker's Kakao Story share library: hands the text, the text and link, or the
// text and files to the Kakao Story app through Android's share intent. No Kakao Story app:
// onNotKakaoStoryUser; sent: onSuccess.
package com.base.kakaoshare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kakao.kakaostory.response.model.MyStoryInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KakaoStoryShare {
    private static final KakaoStoryShare instance = new KakaoStoryShare();

    public static KakaoStoryShare getInstance() {
        return instance;
    }

    public void shareContent(Activity activity, String content, IShare callback) {
        share(activity, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content), callback);
    }

    public void shareContentAndLink(Activity activity, String content, String link, IShare callback) {
        shareContent(activity, content + "\n" + link, callback);
    }

    public void shareContentAndFiles(Activity activity, String content, List<File> files, IShare callback) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(Uri.fromFile(file));
        }
        share(activity, new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putExtra(Intent.EXTRA_TEXT, content)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris), callback);
    }

    private void share(Activity activity, Intent intent, IShare callback) {
        intent.setPackage("com.kakao.story");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onNotKakaoStoryUser();
            return;
        }
        activity.startActivity(intent);
        callback.onSuccess(new MyStoryInfo());
    }
}
