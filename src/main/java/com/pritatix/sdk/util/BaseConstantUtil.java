/*
 * Holds constants shared across the SDK: API paths, file and preference names, server and login
 * status codes, handler message ids and screen orientations. G_1 is computed from SocketHelper.G1
 * when the class is first loaded; the rest are literals or Android constants. Several fields are
 * public static but not final, so any code can reassign them.
 */
package com.pritatix.sdk.util;

import android.content.pm.ActivityInfo;

import com.pritatix.sdk.SocketHelper;

public class BaseConstantUtil {
    /**
     * AddBirthReportUtils appends this to username and birth before hashing, so changing it
     * changes every sign produced.
     */
    public static final String G_1 = SocketHelper.G1();
    public static final String ACTIVATE_API = "activate";
    public static  final String JS_OBJECT = "jsObject";
    public static final String GZONE_JS_OBJECT = "viJsObject";
    public static final String LT_SEA_FLYING_SDK_URL = "";
    public static final String LT_SEA_SHUSHU_SDK_URL = "";
    public static final String LT_SEA_YUENAN_PROTOCOL_URL = AesUtil.decrypt("");
    public static final String LT_SEA_PROTOCOL_URL = "";
    public static final String LT_SEA_SDK_CONFIG_URL = "";
    public static final String PRITATIX_ACTIVATE_GAME = "/terrace/game_service/activateGame.do";
    public static final String LT_SEA_YUENAN_GZONE_REPORT_URL = AesUtil.decrypt("");
    public static final String LT_SEA_YUENAN_GZONE_REGISTER_FORM_URL = AesUtil.decrypt("");
    public static final String LT_SEA_YUENAN_GZONE_REAL_NAME_URL = AesUtil.decrypt("");
    /**
     * Differs from PRITATIX_SEA_PAY_ORDER_PATH only by the leading slash.
     */
    public static final String LT_SEA_ORDER_PATH = "/pay/createPritatixOrder.do";
    public static final String PRITATIX_SEA_PAY_ORDER_PATH = "pay/createPritatixOrder.do";
    public static final String REPORT_VIOLATION_APP_API = "/api/plugin_check_log!report.action";
    public static final String PRITATIX_SEA_SDK_CONFIG_URL = "";
    public static final String PRITATIX_SEA_FILE_PATH = "pritatixSeaSdk";
    public static final String PRITATIX_FILE_PATH = "pritatixSdk";
    public static final String PRITATIX_FILE_NAME_UUID = "uuid.txt";
    public static final String PRIVACY_RECORD_FILE = "PrivacyPolicyData.txt";

    public static final String PRITATIX_PREFERENCE = "pritatixConfig";
    public static final String LT_SDK_HELPER = "lt_sdk_helper";

    /**
     * Negative login results from -1 to -6. The pay statuses further down reuse -3 and -4, so the
     * meaning depends on which flow reports the value.
     */
    public static final int STATUS_LOGIN_AUTH_FAIL = -1;      //登录返回失败
    public static final int STATUS_LOGIN_DATA_PARSE_EXCEPTION = -3;      //登录返回解析异常
    public static final int STATUS_LOGIN_UN_INIT = -6;      //未初始化
    public static final int STATUS_LOGIN_ERROR = -5;      //传递异常
    public static final int STATUS_LOGIN_RETURN_NULL = -4;  //返回数据为null
    public static final int STATUS_LOGIN_AUTH_CANCEL = -2; //登录返回取消
    public static String STATUS_NEED_ACTIVATE = "9"; //激活
    public static final String START_PLUG_NULL = "10"; //启动安全插件 打印错误
    public static final String ERROR = "error";
    public static final String SUCCESS = "success";

    /**
     * Kept as strings, matching the way AddBirthReportUtils turns the status field into text with
     * String.valueOf before comparing.
     */
    public static final String STATUS_LT_CHANNEL_NOT_CONFIG = "70007"; //支付渠道未配置
    public static final String STATUS_LT_PAY_ILLEGAL = "70002"; //非法支付
    public static final String STATUS_LT_PARAM_LACK = "70001"; //参数缺失
    public static final String STATUS_LT_SIGN_VERIFY_FAIL = "70003"; //验签错误
    public static final String STATUS_LT_ORDER_NUM_INEXISTENCE = "20007"; //订单号不存在
    public static final String STATUS_LT_PAY_ORDER_PROCESSED = "70018"; //支付订单已处理
    public static final String STATUS_LT_USERID_VERIFY_FAIL = "20008"; //用户ID验证失败
    public static final String STATUS_LT_SERVER_CONNECT_GAME_FAIL = "20015"; //服务器连接游戏通讯失败
    public static final String STATUS_LT_SERVER_SYSTEM_EXCEPTION = "30001"; //服务器系统异常
    public static final String STATUS_LT_LOGIN_ACCOUNT_BANNED = "10003"; //账号被封禁
    /**
     * Neither final nor initialized, so it reads 0 until some code assigns it.
     */
    public static int REQUEST_CODE_NO_BACK; //不需要返回值的请求码
    public static final int PERMISSION_GOTO_SETTING_LOGIN_CODE = 100; //去设置权限

    /**
     * No message id here takes 1 or 11 to 14.
     */
    public static final int MSG_LOGIN_SUCCESS = 0;
    public static final int MSG_LOGIN_FAIL = 2;
    public static final int MSG_ORDER_GENERATE_SUCCESS = 3;
    public static final int MSG_ORDER_GENERATE_FAIL = 4;
    public static final int MSG_PAY_SUCCESS = 5;
    public static final int MSG_PAY_FAIL = 6;
    public static final int MSG_LOGOUT = 7;
    public static final int MSG_QUIT = 8;
    public static final int MSG_NOTIFY = 9;
    public static final int MSG_ACTION = 10;
    public static final int MSG_AREA_STINT = 15;
    public static final int MSG_ACCOUNT_STOP_USE = 16;

    /**
     * Same numbers as STATUS_LOGIN_DATA_PARSE_EXCEPTION and STATUS_LOGIN_RETURN_NULL.
     */
    public static final int STATUS_PAY_DATA_PARSE_ERROR = -3;
    public static final int STATUS_PAY_ORDER_FAIL = -4;


    /**
     * STATUS names the response key and STATUS_SUCCESS its success value "1", the same pair
     * AddBirthReportUtils checks with literals. HTTP_RESULT_SUC holds the same "1".
     */
    public static String STATUS = "status";
    public static String STATUS_SUCCESS = "1";
    public static String STATUS_FAIL = "2";
    public static String HTTP_RESULT_SUC = "1";
    public static String RESULT = "result";

    //横屏
    public static final int ORIENTATION_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    //竖屏
    public static final int ORIENTATION_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    //横竖屏切换
    public static final int ORIENTATION_LANDSCAPE_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_USER;

    public static final int GZONE_DEFAULT_TIME = 30000;


    /**
     * Not final, so like STATUS_NEED_ACTIVATE it can be changed at runtime.
     */
    public static String LT_SEA_CHANNEL_YUENAN_TAG = "vn";




}
