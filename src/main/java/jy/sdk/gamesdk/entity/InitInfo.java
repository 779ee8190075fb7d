/*
 * Holds process-wide settings as mutable static fields with defaults; other code reads them
 * directly, as the floating button does with logoUrl for its image.
 */
package jy.sdk.gamesdk.entity;

public class InitInfo {
    public static String logoUrl = "";
    public static String sdkTopicName = "";
    public static String buoyUrl = "";
    public static String buoyCenterUrl = "";
    public static String kefuQQ = "";
    public static String findPassTip = "";
    /**
     * Stays null until something assigns it, so readers must check it first.
     */
    public static Notice initNotice = null;
    public static int ht = 5;
    public static String userpro;
    public static String exitAd = "";
    public static String app_token_account;
    /**
     * 查询支付订单的次数
     */
    public static int querySum = 3;
    /**
     * 注册页面是否需要隐藏的参数：0-不隐藏；1-隐藏
     */
    public static int regHide = 0;
    /**
     * 游客登录页面勾选状态:0-未勾选；1-默认勾选
     */
    public static int defaultCheck = 1;

}
