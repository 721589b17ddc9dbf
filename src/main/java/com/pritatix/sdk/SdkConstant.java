/*
 * Shared string and array constants for the SDK. They hold environment-map keys, SharedPreferences
 * file and key names, log event names, plug status codes, server configuration names and
 * order-file names. One value, G_2, is not a literal: it is computed at class initialisation by a
 * native call.
 */
package com.pritatix.sdk;

public class SdkConstant {
    //env环境key
    public static final String ENV_FILE_DIR = "FilesDir";
    /**
     * Key for the "hotfixVersion" property value stored by initSDK.
     */
    public static final String ENV_HOTFIX_VERSION = "HotfixVersion";
    public static final String ENV_EXTERNAL_DIR = "ExternalDir";

    //sp的tag
    public static final String HAS_GET_NOTCH_SCREEN_INFO = "has_get_notch_screen_info";
    public static final String NOTCH_SCREEN_RECT = "notch_screen_rect";

    public static final String[] NEW_MAC_GAMES = {"csj"};

    //政策dialog保存文件名
    public static final String POLICY_EXIST_FILE = "policy_exist_file_23";
    //政策dialog保存key
    public static final String POLICY_EXIST_KEY = "policy_exist_type_23";

    /**
     * Ends with an underscore, so it is meant to have a suffix appended before use as a key.
     */
    public static final String OVERSEA_POLICY_EXIST_KEY = "policy_exist_type_";
    /**
     * File and key written by PritatixCommon once the first overseas policy dialog is accepted.
     */
    public static final String OVERSEA_FIRST_POLICY_TAGS_FILE = "oversea_first_policy_tags_file";
    public static final String OVERSEA_FIRST_POLICY_IS_DIALOG_EXIST = "oversea_first_policy_is_dialog_exist";
    //新的本地语言
    public static final String LOCALIZATION_LANGUAGE_TAGS_FILE = "localization_language_tags_file";
    //出生年份选择文件
    public static final String OVERSEA_BIRTH_YEAR_CHOOSE_FILE = "oversea_birth_year_choose_file";

    //本地配置信息保存的文件key名称
    public static final String LANGUAGE_VERSION_FILE_NAME = "languageConfig";

    //舒数日志上报key
    public static final String SHUSHU_SDK_REPORT_KEY_INIT = "init_ltsdk";
    public static final String SHUSHU_SDK_REPORT_KEY_LOGIN = "login_ltsdk";
    public static final String SHUSHU_SDK_REPORT_KEY_RECHARGE = "recharge_ltsdk";
    public static final String SHUSHU_SDK_REPORT_SWITCH_ACCOUNT = "switch_account_ltsdk";
    public static final String SHUSHU_SDK_REPORT_KEY_CLICK = "click_ltsdk";
    public static final String SHUSHU_SDK_REPORT_KEY_VIEW = "view_ltsdk";
    public static final String SHUSHU_SDK_REPORT_KEY_LOG = "log_ltsdk";

    public static final String ALI_SEA_NETWORK_UID_KEY = "ali_sea_network_uid";

    //激活上报标记
    public static final String ACTIVATE_REPORT_FILE_FIREBASE = "activate_report_file_firebase";
    public static final String ACTIVATE_REPORT_KEY_FIREBASE = "activate_reported_type_firebase";
    public static final String ACTIVATE_REPORT_FILE_ADJUST = "activate_report_file_adjust";
    public static final String ACTIVATE_REPORT_KEY_ADJUST = "activate_reported_type_adjust";

    //海外政策服务端查询失败上报的标记key
    public static final String OVERSEA_POLICY_AGREE_REPORT_FAIL_KEY = "fail_report_data";
    //海外政策服务端撤回查询失败上报的标记key
    public static final String OVERSEA_POLICY_WITHDRAW_REPORT_FAIL_KEY = "fail_report_withdraw_data";

    //plug状态
    public static final String PLUG_STATUS_CLOSE = "30";
    /**
     * Plug statuses are strings, not ints, so compare them with equals.
     */
    public static final String PLUG_STATUS_SUCCESS = "1";
    public static final String PLUG_STATUS_SYSTEM_ERROR = "0";
    public static final String PLUG_STATUS_PARAMS_ERROR = "2";
    public static final String PLUG_INEXISTENCE = "10";
    //未返回结果
    public static final String PLUG_STATUS_UNKNOWN = "-2";
    //调起接口方法异常
    public static final String PLUG_STATUS_FAIL = "-1";


    //网络异常文案
    public static final String LT_NETWORK_ABNORMAL_MSG = "您当前网络不佳，请稍后再试";

    /**
     * Evaluated once, when SdkConstant is first initialised. The call runs SocketHelper's static
     * initialiser, which loads the native library before G2 executes.
     */
    public static final String G_2 = SocketHelper.G2();

    /**
     * 服务端配置名称
     */
    public static final String SEA_CONFIG_NAME_PROTOCOL = "protocolConfig";

    public static final String SEA_CONFIG_PRIORITY_CONTROL = "priorityControl";
    public static final String SEA_CONFIG_PRIORITY_CONTROL_SIM = "checkSim";
    public static final String SEA_CONFIG_PRIORITY_CONTROL_NO_FEEL = "noFeel";

    public static final String SEA_CONFIG_NAME_GZONE = "gzoneCheck";

    public static final String SEA_CONFIG_NAME_EMAIL = "emailAddress";

    //越南注册服值存储字段
    public static final String SEA_YUENAN_TAGS_FILE = "lt_sea_yuenan_tags_file";
    public static final String SEA_YUENAN_REGISTER_DATA = "lt_sea_yuenan_register_data";

    //越南是否需要展示初始化登录UI
    public static final String SEA_YUENAN_IS_FIRST_PAGE_SHOW = "lt_sea_yuenan_is_first_page_show";

    //谷歌支付，渠道订单文件存储相关
    public static final String GOOGLE_INAPP_LT_ORDER_FILE_NAME = "google_inapp_orders.txt";
    /**
     * Ends with an underscore, so it is meant to take an appended suffix, with
     * OVERSEA_GOOGLE_OUTAPP_ORDER_FLAG as a separate key.
     */
    public static final String OVERSEA_GOOGLE_OUTAPP_ORDER = "google_outapp_order_";
    public static final String OVERSEA_GOOGLE_OUTAPP_ORDER_FLAG = "isOutAppPay";

}
