/*
 * Builds the request URLs for the user server and the pay server. Each getter goes through auth or
 * pay, which read the static server field at the moment of the call, so assigning AUTH_SERVER_URL
 * or PAY_SERVER_URL affects every later call. Until a field is set, the matching ComConstants
 * default is used.
 */
package jy.sdk.gamesdk.api;

import jy.sdk.common.abs.ComConstants;

/**
 * 请求地址，每次调用时读取当前的服务器域名
 */
public class ApiConstants {
    /**
     * 用户登录服务器域名，init返回前为ComConstants.BASE_USER
     */
    public static String AUTH_SERVER_URL;
    /**
     * 用户支付服务器域名，init返回前为ComConstants.BASE_PAY
     */
    public static String PAY_SERVER_URL;
    /**
     * 浮标中心
     */
    public static String BUOY_CENTER = "";

    /**
     * With AUTH_SERVER_URL null, getPhoneLogin returns ComConstants.BASE_USER +
     * "/user/phoneLogin"; once the field holds a host string, that string replaces the default.
     */
    private static String auth(String path) {
        return (AUTH_SERVER_URL != null ? AUTH_SERVER_URL : ComConstants.BASE_USER) + path;
    }

    private static String pay(String path) {
        return (PAY_SERVER_URL != null ? PAY_SERVER_URL : ComConstants.BASE_PAY) + path;
    }

    /**
     * Always built from ComConstants.BASE_USER and never from AUTH_SERVER_URL.
     */
    public static String getInitUrl() {
        return ComConstants.BASE_USER + "/sdk/init";
    }

    public static String getPhoneLogin() {
        return auth("/user/phoneLogin");
    }

    public static String getLastGame() {
        return auth("/user/lastGame");
    }

    public static String getAutoLogin() {
        return auth("/user/autoLogin");
    }

    public static String getNoticeRecord() {
        return auth("/notice/record");
    }

    public static String getShouldRealName() {
        return auth("/user/realName");
    }

    public static String getFastRegAndLogin() {
        return auth("/user/fastReg");
    }

    public static String getNormalRegUid() {
        return auth("/user/regUid");
    }

    public static String getNormalReg() {
        return auth("/user/reg");
    }

    public static String getFindPassReset() {
        return auth("/user/findPassReset");
    }

    public static String getFindPassCheck() {
        return auth("/user/findPassCheck");
    }

    public static String getNormalLogin() {
        return auth("/user/login");
    }

    /**
     * 手机号登录验证码
     */
    public static String getPhoneLoginVerifyCode() {
        return auth("/code/phoneLogin");
    }

    /**
     * 找回密码验证码
     */
    public static String getResetPassVerifyCode() {
        return auth("/code/resetPass");
    }

    public static String getExitAd() {
        return auth("/sdk/exitAd");
    }

    /**
     * Only the order path and the query path go through the pay server.
     */
    public static String getPayUrl() {
        return pay("/pay/order");
    }

    public static String getPayQuery() {
        return pay("/pay/query");
    }

    public static String getRecordRoleInfo() {
        return auth("/data/role");
    }

    public static String getRecordSdkDataInfo() {
        return auth("/data/upload");
    }

    public static String getHt() {
        return auth("/user/ht");
    }

    public static String getChannelByOtherPlatformUrl() {
        return auth("/sdk/channelByOther");
    }

    /**
     * 浮标中心(账号中心)
     */
    public static String getBuoyCenterUrl() {
        // Returns "" until BUOY_CENTER is assigned; no default base is prepended.
        return BUOY_CENTER;
    }
}
