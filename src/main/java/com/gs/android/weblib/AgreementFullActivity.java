/*
 * Builds a WebView in code with JavaScript enabled and loads the URL passed as the "url" extra.
 * Only for the "customer_service" type does it add a bridge and take that bridge's load-failure
 * callback, which it answers with a toast.
 */
package com.gs.android.weblib;

import android.os.Bundle;
import android.webkit.WebView;

import com.base.annotation.annotation.Route;
import com.base.commonlib.toast.ToastUtils;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.weblib.model.CustomerServiceJSBridge;

/**
 * The SDK's web screen: shows the page at the "url" extra. The customer service page gets the
 * CustomerServiceJSBridge as "gsbridge".
 */
@Route(path = "/web/AgreementFullActivity")
public class AgreementFullActivity extends BaseActivity implements CustomerServiceJSBridge.WebLoadFailedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is added before loadUrl, because an added interface only shows up on pages
        // loaded after the call. Any other type, or no type, gets no bridge.
        if ("customer_service".equals(getIntent().getStringExtra("type"))) {
            CustomerServiceJSBridge bridge = new CustomerServiceJSBridge(this);
            bridge.setWebLoadFailedListener(this);
            webView.addJavascriptInterface(bridge, "gsbridge");
        }
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onPageFailed() {
        // The text is found by name through ResourceUtil, so the host app must define
        // gs_string_load_failed. If it is missing, the id is 0 and getString throws.
        ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_load_failed")));
    }
}
