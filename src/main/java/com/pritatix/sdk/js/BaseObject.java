package com.pritatix.sdk.js;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.pritatix.sdk.util.BaseConstantUtil;

/**
 * JS object of SdkActivity pages: close(result) ends the page and hands result back to the
 * starter's onActivityResult (RESULT_OK, extra "result").
 */
public class BaseObject {
    protected final Activity mActivity;

    public BaseObject(Activity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void close(String result) {
        mActivity.runOnUiThread(() -> {
            mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra(BaseConstantUtil.RESULT, result));
            mActivity.finish();
        });
    }
}
