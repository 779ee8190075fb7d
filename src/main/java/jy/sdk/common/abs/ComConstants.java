package jy.sdk.common.abs;

/**
 * 服务器地址设置：游戏在init之前设置，init返回后由GameService.parseApi替换
 */
public class ComConstants {
    /**
     * 账号服务器
     */
    public static String BASE_USER = "http://user.jysdk.invalid";
    /**
     * 支付服务器
     */
    public static String BASE_PAY = "http://pay.jysdk.invalid";
}
