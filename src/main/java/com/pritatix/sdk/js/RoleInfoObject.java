package com.pritatix.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * JS object of the showWebView page: gives the page the role info the SDK passed in "userInfo".
 */
public class RoleInfoObject extends BaseObject {

    public RoleInfoObject(Activity activity) {
        super(activity);
    }

    @JavascriptInterface
    public String getUserInfo() {
        return mActivity.getIntent().getStringExtra("userInfo");
    }
}
