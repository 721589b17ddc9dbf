/*
 * Declares the full set of operations a channel implementation offers to the game. These include
 * start-up, login and account pages, payment, reports, language, achievements and leaderboards,
 * sharing and generic request and connection calls. Most methods return nothing and answer later
 * through a Callable or an IPritaTixCallback. A few return values directly, such as the language
 * getters, isInit, getPropertiesValue, getDeviceInfo, and logout and quit with their boolean. The
 * lifecycle and input methods match the Activity callbacks of the same names, so a host Activity
 * can pass its own events straight through.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;

/**
 * @ClassName: IChannelService
 * @Description: 渠道服务的抽象接口类，定义公共的方法体
 */
public interface IChannelService {

	/**
	 * The non-deprecated form of start is the three-argument one that takes the callback last;
	 * both deprecated overloads put the callback before or instead of the data.
	 */
	@Deprecated
	public void start(String method, Callable callback, String data);

	@Deprecated
	public void start(String method, Callable<Object> callback);

	public void start(String name, String data, Callable callback);

	/**
	 * 返回系统语言
	 */
	public String getSystemLanguage();

	public String getCurrentLanguage();

	/**
	 * Switching language answers through a String callback, while getCurrentLanguage and
	 * getSystemLanguage return their value directly.
	 */
	public void switchLanguage(String languageType, Callable<String> callback);

	public void getLanguageTypes(Callable<String> callback);

	/**
	 * The result is handed back through callback, not returned.
	 */
	public void getChannelExtInfo(String channel, String extraParams, Callable<String> callback);

	/**
	 * steps is an int here, while submitScore takes a long score.
	 */
	public void unlockAchievement(String plugName, String param, int steps);

	public void showAchievements(String data);

	public void showLeaderboards(String data);

	public void submitScore(String plugName, String param, long score);

	/**
	 * Only this getter in the interface returns a configuration value directly rather than through
	 * a callback.
	 */
	public String getPropertiesValue(String data);

	public void openNoFeelLogin(boolean status);

	public void getPayOrderStatus(String gameOrderNo, Callable<String> callback);

	public void openMainlandIntercept(boolean status);

	/**
	 * The report methods answer through IPritaTixCallback, while eventReport below has a callback
	 * only in its four-argument form.
	 */
	public void loginReport(String account, IPritaTixCallback callback);

	public void levelUpReport(String role, IPritaTixCallback callback);

	public void createRoleReport(String role, IPritaTixCallback callback);

	/**
	 * The three-argument eventReport gives the caller no result; use the four-argument form to
	 * learn the outcome.
	 */
	public void eventReport(String plugName, String key, String value);

	public void eventReport(String plugName, String key, String value, Callable<Object> callback);

	public void accountCenter(IPritaTixCallback callback);

	public void upgradePhone(IPritaTixCallback callback);

	public void onConfigurationChanged(Configuration newConfig);

	/**
	 * Two callbacks are passed: an IPritaTixCallback and a Boolean Callable.
	 */
	public void initSDK(Activity context, IPritaTixCallback callback, Callable<Boolean> initCallback);

	/**
	 * Returns synchronously, unlike initSDK, which reports through its callbacks.
	 */
	public boolean isInit();

	public void loginNotify(String data);

	public void login(IPritaTixCallback callback);

	@Deprecated
	public void register(IPritaTixCallback callback);

	@Deprecated
	public void fastRegister(IPritaTixCallback callback);

	@Deprecated
	public void helperUnLogin(IPritaTixCallback callback);

	@Deprecated
	public void modifyPwd(IPritaTixCallback callback);

	/**
	 * helper takes three strings besides its callback, unlike the deprecated single-callback
	 * account pages around it.
	 */
	public void helper(String helpType, String data, String sysInfo, IPritaTixCallback callback);

	@Deprecated
	public void security(IPritaTixCallback callback);

	@Deprecated
	public void findPwd(IPritaTixCallback callback);

	public void showHelpPage();

	public void rechargeList(IPritaTixCallback callback);

	public void spendingList(IPritaTixCallback callback);

	public void protocol(IPritaTixCallback callback);

	public void realNameAuth(Callable callBack);

	public void pritatixLogin(IPritaTixCallback callback);

	public void qqLogin(IPritaTixCallback callback);

	public void wxLogin(IPritaTixCallback callback);

	/**
	 * cloudLogin takes only the id and has no callback, so any result must reach the caller by
	 * another route.
	 */
	public void cloudLogin(String cloudId);

	public void bindPhone(IPritaTixCallback callback);

	public void pay(String payData, IPritaTixCallback callback);

	/**
	 * logout and quit both return a boolean and also take a callback.
	 */
	public boolean logout(IPritaTixCallback callback);

	public boolean quit(IPritaTixCallback callback);

	public void switchAccount(String data, IPritaTixCallback callback);

	public void switchAccount(IPritaTixCallback callback);

	/**
	 * The show-page methods take no callback, in contrast to switchAccount and bindAccount.
	 */
	public void showSwitchAccountPage();

	public void bindAccount(IPritaTixCallback callback);

	public void showBindAccountPage();

	public void unbindAccount(IPritaTixCallback callback);

	public void dispatchTouchEvent(MotionEvent ev);

	/**
	 * Same parameters as Activity.onRequestPermissionsResult, so the host can forward its
	 * arguments unchanged.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	/**
	 * Same parameters as Activity.onActivityResult.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onStart();

	public void onRestart();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onDestroy();

	/**
	 * request answers with a String, while connect and disconnect answer with an Integer for a
	 * given url.
	 */
	public void request(String cmd, String params, Callable<String> back);

	public void connect(String url, Callable<Integer> back);

	public void disconnect(String url, Callable<Integer> back);

	public void activate(IPritaTixCallback callback);

	/**
	 * The overload with a system argument lets the caller choose what kind of device info is
	 * returned.
	 */
	String getDeviceInfo();

	String getDeviceInfo(String system);

	void showWebView(String url);

	void share(String message, String result, Callable<String> plugin);

	void invite(String message, String result, Callable<String> plugin);

	/**
	 * close takes data and destroy takes none; both are separate from the onDestroy lifecycle
	 * call.
	 */
	void close(String data);

	void destroy();

	/**
	 * Interface methods are public whether or not the modifier is written, so the methods declared
	 * without it differ only in style.
	 */
	public void onNewIntent(Intent intent);
}
