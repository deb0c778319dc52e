/*
 * Exposes JavaScript-callable methods to a WebView page and acts on the hosting Activity. The page
 * can report a load failure to an optional listener, close the screen, or ask to attach an image.
 * An image request opens a system chooser when read permission is granted. Otherwise it shows a
 * toast and, from Android M on, asks for the permission. Both outcomes return to the Activity
 * under the two request-code constants.
 */
package com.gs.android.weblib.model;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.webkit.JavascriptInterface;

import com.base.commonlib.toast.ToastUtils;
import com.gs.android.base.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomerServiceJSBridge {

    public static final int REQUEST_CODE_CHOOSE_IMAGE = 1000;

    public static final int REQUEST_CODE_READ_PERMISSION = 1001;

    private Activity mActivity;

    private WebLoadFailedListener listener;


    public CustomerServiceJSBridge(Activity activity) {
        this.mActivity = activity;
    }


    public void setWebLoadFailedListener(WebLoadFailedListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void loadPageFailed() {

        // With no listener set, a load failure reported by the page is dropped.
        if(listener != null) {
            listener.onPageFailed();
        }

    }

    /**
     * 关闭webView
     */
    @JavascriptInterface
    public void closeWeb() {
        mActivity.finish();
    }

    @JavascriptInterface
    public void addImage() {

        boolean hasRead = false;
        int readCode = mActivity.checkPermission("android.permission.READ_EXTERNAL_STORAGE",
                Process.myPid(), Process.myUid());

        if (readCode == PackageManager.PERMISSION_GRANTED) {
            hasRead = true;
        }

        if (hasRead) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            mActivity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), REQUEST_CODE_CHOOSE_IMAGE);
        } else {
            ToastUtils.showToast(mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_need_sdcard_permission")));
            // requestPermissions exists only from API 23, so on older devices only the toast
            // appears.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissions = new ArrayList<String>();
                // This branch runs only when read permission was denied, so the list always holds
                // that one permission here.
                if (PackageManager.PERMISSION_GRANTED !=
                        readCode) {
                    permissions.add("android.permission.READ_EXTERNAL_STORAGE");
                }
                if (!permissions.isEmpty()) {
                    String[] params = permissions.toArray(new String[permissions.size()]);
                    mActivity.requestPermissions(params, REQUEST_CODE_READ_PERMISSION);
                }
            }
        }

    }


    public interface WebLoadFailedListener {

        void onPageFailed();

    }




}
