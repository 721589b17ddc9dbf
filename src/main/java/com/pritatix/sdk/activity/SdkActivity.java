/*
 * Hosts a JavaScript-enabled WebView whose page can call into a Java bridge object chosen at run
 * time. onCreate picks the content view, finds or creates the WebView, attaches the bridge and
 * then loads the page; back presses walk the WebView history before closing the activity.
 */
package com.pritatix.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * WebView page for extra "url". The class named by "objectName" is built with this activity and
 * added as JS object "jsObject". Extra "layout" names a layout holding the WebView; without one
 * the WebView fills the page.
 */
public class SdkActivity extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String layout = intent.getStringExtra("layout");
        // A layout id of 0 is treated the same as no layout extra, so both lead to the plain
        // full-page WebView below.
        int layoutId = layout == null ? 0 : ResUtil.getLayoutId(this, layout);
        if (layoutId != 0) {
            setContentView(layoutId);
            // If the inflated layout holds no WebView, mWebView stays null and the next branch
            // replaces the whole content with a new WebView.
            mWebView = findWebView(getWindow().getDecorView());
        }
        if (mWebView == null) {
            mWebView = new WebView(this);
            setContentView(mWebView);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        try {
            // The bridge class needs a public constructor taking an Activity; a missing extra,
            // unknown class or failing constructor is only logged, and the page still loads
            // without the bridge.
            Object jsObject = Class.forName(intent.getStringExtra("objectName")).getConstructor(Activity.class).newInstance(this);
            mWebView.addJavascriptInterface(jsObject, BaseConstantUtil.JS_OBJECT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWebView.loadUrl(intent.getStringExtra("url"));
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null when the
     * tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView webView = findWebView(group.getChildAt(i));
                if (webView != null) {
                    return webView;
                }
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // onCreate always assigns mWebView, so it is non-null here; the activity closes only when
        // the page has no history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
