package com.pritatix.sdk.plug;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.plug.bean.QiyuLanguageBean;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qiyukf.unicorn.api.msg.OnPushMessageListener;
import com.qiyukf.unicorn.api.msg.PushMessageExtension;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QiyuHelper extends ToolPlug implements IOnLoginListener {

    private static final String GUEST = "-游客";
    private static final String NO_LOGIN = "-guest";

    private String mGame;
    private String mGameName;
    private String mPlatformName;

    private Context mContext;
    private Context mApplicationContext;
    // 平台返回的用户id
    private String mUserId = "";
    // 用户名
    private String mUserName = "";
    // 平台返回的accessToken
    private String mToken = "";

    private boolean isShowNoticeBackground = true;
    private boolean isShowServerPushNotice = false;

    private String mLanguage;

    /**
     * 消息监听器，用于获取未读信息数量
     */
    private UnreadCountChangeListener mUnreadCountChangeListener;
    private OnPushMessageListener mPushMessageListener;

    private YSFOptions mYSFOptions;

    /**
     * 全局回调
     */
    private Callable<Object> mGlobalCallback;

    @Override
    public void setGlobalNotificationListener(Callable<Object> callable) {
        this.mGlobalCallback = callable;
        setUnreadCountChangeListener();
        addPushMessageListener();
    }

    private YSFOptions options() {
        if (mYSFOptions == null) {
            mYSFOptions = new YSFOptions();
        }
        mYSFOptions.statusBarNotificationConfig = new StatusBarNotificationConfig();

        mYSFOptions.uiCustomization = new UICustomization();
        mYSFOptions.uiCustomization.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
        return mYSFOptions;
    }

    @Override
    public void initOnApplication(Context applicationContext) {
        super.initOnApplication(applicationContext);
        try {
            mApplicationContext = applicationContext;
            String appKey = ApkUtil.getMetaDataString(applicationContext, "lt_qiyu_helper_app_id");
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "初始化qiyuHelper， appKey：" + appKey);
            Unicorn.init(applicationContext, appKey, options(), new GlideImageLoader(applicationContext));
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "qiyuHelper Initialization Done!");
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "qiyuHelper Init failed!");
        }
    }

    @Override
    public void init(Context context) {
        try {
            this.mContext = context;

            mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);

            // 获取并配置各项信息
            Map<String, Object> qiyuHelperConfigMap = SdkConfigManager.getInstanse().getPlugConfig("qiyuHelper");
            if (null != qiyuHelperConfigMap && qiyuHelperConfigMap.size() > 0) {
                if ("0".equals(String.valueOf(qiyuHelperConfigMap.get("showNoticeBackground")))) {
                    isShowNoticeBackground = false;
                    toggleNotification(false);
                }
                if ("1".equals(String.valueOf(qiyuHelperConfigMap.get("showServerPushNotice")))) {
                    isShowServerPushNotice = true;
                }
                String orientationType = String.valueOf(qiyuHelperConfigMap.get("screenOrientation"));
                if (!PreCheck.isAnyBlankOrNull(orientationType)) {
                    if ("0".equals(orientationType)) {
                        options().uiCustomization.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else if ("1".equals(orientationType)) {
                        options().uiCustomization.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        options().uiCustomization.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                    }
                }
            }

            PlugManager.getInstance().registerLoginListener(this);

            // 区分平台
            if("jys".equals(SdkConfigManager.getInstanse().getPlatform())) {
                mPlatformName = ResUtil.getString(context, "lt_platform_jys");
            } else {
                String channelNo = SdkConfigManager.getInstanse().getChannelNo();
                if(channelNo != null) {
                    if(channelNo.startsWith("31")) {
                        mPlatformName = ResUtil.getString(context, "lt_platform_ltoversea");
                    } else {
                        mPlatformName = ResUtil.getString(context, "lt_platform_pritatix");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "qiyuHelper初始化失败");
        }
    }

    @Override
    public void onLogin(String loginData) {
        setUserInfo(loginData);
    }

    /**
     * 设置访客信息
     */
    private void setUserInfo(final String loginInfo) {
        try {
            Unicorn.setUserInfo(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject userJson = new JSONObject(loginInfo);
            mUserId = userJson.getString("userId");
            mToken = userJson.getString("token");
            // 获取用户名
            mUserName = PreCheck.isAnyBlankOrNull(mPlatformName) ? mGameName
                    : mPlatformName + "-" + mGameName;
            if ("1".equals(userJson.getString("isGuest"))) {
                mUserName += GUEST;
            }

            String channelType = PropertiesUtil.getPropertiesValue("channelType");
            final YSFUserInfo userInfo = new YSFUserInfo();
            // 用户标识
            userInfo.userId = channelType + "-" + mUserId;
            // 授权码
            userInfo.authToken = mToken;
            try {
                JSONObject displayNameJson = new JSONObject();
                displayNameJson.put("key", "real_name");
                displayNameJson.put("value", channelType + "-" + mUserId);
                JSONObject userIdJson = new JSONObject();
                userIdJson.put("index", 0);
                userIdJson.put("key", "userId");
                userIdJson.put("label", "用户ID");
                userIdJson.put("value", mUserId);

                JSONArray userDataJson = new JSONArray();
                userDataJson.put(displayNameJson);
                userDataJson.put(userIdJson);
                userInfo.data = userDataJson.toString();
            } catch (Exception e) {
                e.printStackTrace();
                userInfo.data = "[{\"key\":\"real_name\", \"value\":\""+ channelType + "-" + mUserId +"\"}, {\"index\":0, \"key\":\"userId\", \"label\":\"用户ID\", \"value\":\""+ mUserId +"\"}]";
            }
            // 延迟 1.5 秒后设置访客信息
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 期间已登出或切换账号时，不再设置之前用户的信息
                    if (!userInfo.userId.equals(channelType + "-" + mUserId)) {
                        return;
                    }
                    Unicorn.setUserInfo(userInfo, new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "qiyuHelper 设置用户信息成功，userId：" + mUserId);
                        }

                        @Override
                        public void onFailed(int code) {
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, "qiyuHelper 设置用户信息失败：" +code);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, "qiyuHelper 设置用户信息异常：" +exception.getMessage());
                        }
                    });
                }
            }, 1500);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "qiyuHelper传入的参数\nuserInfo.userId：" + userInfo.userId +
                    "\nuserInfo.authToken：***" + "\nuserInfo.data：" + userInfo.data);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"qiyuHelper设置访客信息失败");
        }
    }

    @Override
    public void onLogout(String logoutData) {
        mUserName = "";
        mUserId = "";
        Unicorn.setUserInfo(null);
    }

    @Override
    public void start(Context activity, Callable callable, String info) {
        try {
            setLanguage(activity);
            // 设置访客来源，点击URL跳转页面和页面标题
            ConsultSource source = new ConsultSource("", "", "");
            Unicorn.openServiceActivity(activity, ResUtil.getLocalString("lt_customer_common_contact"), source);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"qiyuHelper调用异常");
        }
    }


    /**
     * 添加七鱼在线推送监听器
     */
    private void addPushMessageListener() {
        if (mPushMessageListener == null) {
            mPushMessageListener = new OnPushMessageListener() {
                @Override
                public void onReceive(IMMessage message, PushMessageExtension extension) {
                    if (message == null) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "qiyu helper server push msg is null!");
                        return;
                    }
                    sendServerPushMsgContent(message.getContent());
                    if (!isShowNoticeBackground && isShowServerPushNotice) {
                        // 发推送通知到通知栏
                        showNotification(mContext, mGameName, message.getContent());
                    }
                }
            };
            Unicorn.addPushMessageListener(mPushMessageListener);
        }
    }

    /**
     * 设置未读消息监听器，七鱼的消息未读数监听
     */
    private void setUnreadCountChangeListener() {
        if (mUnreadCountChangeListener == null) {
            mUnreadCountChangeListener = new UnreadCountChangeListener() {
                @Override
                public void onUnreadCountChange(int count) {
                    sendNoReadMsgCount(count + "");
                }
            };
            Unicorn.addUnreadCountChangeListener(mUnreadCountChangeListener, true);
        }
    }

    /**
     * 控制显示或隐藏消息提醒
     */
    private void toggleNotification(boolean isShow) {
        Unicorn.toggleNotification(isShow);
    }

    /**
     * 发送未读消息数量
     */
    private void sendNoReadMsgCount(String msgCount) {
        try {
            if (mGlobalCallback != null) {
                // 帮助中心的回调
                Map<String, Object> callbackHelper = new HashMap<>();
                callbackHelper.put("cType", "HelperNoReadMsgCallback");
                callbackHelper.put("msgCount", msgCount);
                mGlobalCallback.call(JsonUtil.getInstanceNoCode().toJson(callbackHelper));
                // AI 助手的回调
                Map<String, Object> callbackAi = new HashMap<>();
                callbackAi.put("cType", "AiHelpNoReadMsgCallback");
                callbackAi.put("msgCount", msgCount);
                mGlobalCallback.call(JsonUtil.getInstanceNoCode().toJson(callbackAi));
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "qiyu helper callback not read msg to game："
                        + msgCount);
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "qiyu helper not read msg error: callback is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "qiyu helper not read msg error: exception");
        }
    }

    /**
     * 发送七鱼服务端推送的消息内容
     */
    private void sendServerPushMsgContent(String message) {
        try {
            if (mGlobalCallback != null) {
                Map<String, Object> callback = new HashMap<>();
                callback.put("cType", "HelperPushMsgCallback");
                callback.put("msgContent", message);
                String msg = JsonUtil.getInstanceNoCode().toJson(callback);
                mGlobalCallback.call(msg);
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "qiyu helper server push msg content callback："
                        +msg);
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "qiyu helper server push msg content error: callback is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "qiyu helper server push msg content error: exception");
        }
    }

    /**
     * 设置语言
     *
     * @param context 上下文
     */
    private void setLanguage(Context context) {
        try {
            // 获取当前语言
            mLanguage = LocalLanguageUtil.getInstance().getCurrentLanguage();
            QiyuLanguageBean bean = QiyuHelperLanguageUtil.getQiyuLanguageCode(context, mLanguage);
            Unicorn.setLocalLanguage(bean.getLanguage(), bean.getArea());
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"qiyuHelper setLanguage：" + mLanguage +" <----> " +
                    bean.getLanguage() +"-" +bean.getArea());
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"qiyuHelper setLanguage failed!");
            Unicorn.setLocalLanguage("en", "US");
        }
    }

    private void showNotification(Context context, String title, String content){
        try {
            if(context == null) {
                context = mApplicationContext;
            }
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage
            (context.getApplicationContext().getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                resultIntent = PendingIntent.getActivity(
                        context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                resultIntent = PendingIntent.getActivity(
                        context, 0, launchIntent, PendingIntent.FLAG_ONE_SHOT);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context,"qiyu_default_channel")
                    .setLargeIcon(ApkUtil.getBitmap(context.getApplicationContext()))
                    .setSmallIcon(ResUtil.getResId(context.getApplicationContext(), "drawable", "ic_launcher"))
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(resultIntent)
                    .setAutoCancel(true);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int notifyId = 291;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        "qiyu_default_channel","Helper", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(notifyId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "Show qiyu notification failed: " + e.getMessage());
        }
    }
}
