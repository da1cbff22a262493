/*
 * Shared string keys for the SDK, in four groups. First come the names of build options, then keys
 * for stored values, and last the server endpoint paths passed to requests, such as the crash
 * report in CrashHandler.
 */
package com.fenranex.core.utils;

public class Constants {

    public static final String FILE_SDK_CONFIG = "SdkConfig";

    /**
     * Option names; these must match their targets exactly, including case, since reflective
     * lookups like getDeclaredField are case-sensitive.
     */
    public static final String BUILD_PRIVACY_URL = "PrivacyUrl";
    public static final String BUILD_PRIVACY_CONTENT = "PrivacyContent";
    public static final String BUILD_NATIVE_BRIDGE = "NativeBridge";
    public static final String BUILD_AD_MANAGER = "AdManager";
    public static final String BUILD_NECESSARY_PERMISSIONS = "NecessaryPermissions";
    public static final String BUILD_APP_ID = "AppId";
    public static final String BUILD_APP_SECRET = "AppSecret";
    public static final String BUILD_SERVER_URL = "ServerUrl";
    public static final String BUILD_SHOW_HEALTH_TIP = "ShowHealthTip";
    public static final String BUILD_SHOW_PRIVACY = "ShowPrivacy";
    public static final String BUILD_MAIN_ACTIVITY = "MainActivity";
    public static final String BUILD_COPYRIGHT = "CopyRight";
    public static final String BUILD_SDK_MANAGER = "SdkManager";
    public static final String BUILD_ADAPT_NOTCH_SCREEN = "AdaptNotchScreen";
    public static final String BUILD_SHOW_SPLASH_AD = "ShowSplashAd";
    public static final String BUILD_ENABLE_REMOTE_SERVICE = "EnableRemoteService";
    public static final String BUILD_TERMINATE_ON_REMOTE_FAIL = "TerminateOnRemoteFail";

    /**
     * Unlike every other member, this one is not final, so any code can reassign it and change
     * every key built from it afterwards.
     */
    public static String KEY_ROBOT_COUNTER_PREFIX = "robot_counter_";
    public static final String KEY_APP_SESSION_ID = "app_session_id";

    /**
     * Keys for values kept between runs; renaming one loses access to anything already stored
     * under the old name.
     */
    public static final String KEY_AGREE_PRIVACY = "agree_privacy";
    public static final String KEY_PREFER_PAY_CHANNEL = "prefer_pay_channel";
    public static final String KEY_DEVICE_ID = "device_id";

    /**
     * The first three paths are readable routes and the rest are opaque identifiers, so each must
     * match the server exactly. API_APP_CRASH is the one used by CrashHandler.uploadCrashInfo.
     */
    public static final String API_GET_TOKEN = "/api/Token/index";
    public static final String API_GET_PUSH = "/api/Push/get";
    public static final String API_CHECK_PUSH = "/api/Push/check";
    public static final String API_GET_CONFIG = "/api/5f44a9124c34e";
    public static final String API_APP_CRASH = "/api/62da543241db9";
    public static final String API_SEND_SMS = "/api/66d5c99b8b5c1";
    public static final String API_VERIFY_SMS = "/api/66d5c9b4276d9";
    public static final String API_CHECK_IDCARD = "/api/66d5c9576ffda";
    public static final String API_CREATE_ORDER = "/api/66b45984718c1";
    public static final String API_GET_PAYURL = "/api/66b6ff4535579";
    public static final String API_QUERY_ORDER = "/api/66b459daa7e2b";
    public static final String API_CLAIM_ORDER = "/api/66cdd3cd2b53e";
    public static final String API_REPLENISH_ORDER = "/api/66c55e3921faf";
    public static final String API_GET_ADPOLICY = "/api/667d2799804f6";
    public static final String API_SEND_AD_STATE = "/api/5f6843e18e956";
    public static final String API_QUERY_EQUITY = "/api/664dba19455de";
    public static final String API_CLAIM_EQUITY = "/api/664dba3b8f679";
}
