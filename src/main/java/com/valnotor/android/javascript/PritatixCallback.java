/*
 * Each of the four SDK result methods quotes its string with jsString and posts one PritatixSdk
 * script call to the GL thread of the stored activity. The logout result goes to onLogoutCallback.
 * AppActivity makes a single instance in onCreate and passes it with its account, pay and report
 * calls.
 */
package com.valnotor.android.javascript;

import com.pritatix.sdk.callback.IPritaTixCallback;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Passes the SDK's account, pay and quit results to script. Each result is sent to its PritatixSdk
 * handler on the GL thread, where the JS engine runs.
 */
public class PritatixCallback implements IPritaTixCallback {
	private AppActivity app;
	public PritatixCallback(AppActivity activity) {
		app = activity;
	}

	/**
	 * Quotes the same way as AppActivity.jsString, so a null result reaches script as the string
	 * "null".
	 */
	private static String jsString(String value) {
		return JSONObject.quote(String.valueOf(value));
	}
	
	@Override
	public void loginCallBack(final String result) {
		app.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("PritatixSdk.onLoginCallback(" + jsString(result) + ");");
			}
		});
	}

	@Override
	public void payCallBack(final String result) {
		app.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("PritatixSdk.onPayCallback(" + jsString(result) + ");");
			}
		});
	}

	@Override
	public void loginOutCallBack(final String result) {
		app.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("PritatixSdk.onLogoutCallback(" + jsString(result) + ");");
			}
		});
	}

	@Override
	public void quitCallBack(final String result) {
		app.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("PritatixSdk.onQuitCallback(" + jsString(result) + ");");
			}
		});
	}

}
