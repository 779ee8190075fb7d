/*
 * Declares the SDK surface a game calls: init, login, logout, role data submission, payment and
 * exit. It also declares the listener interfaces through which results come back. Init results
 * arrive on IJyInitListener, where GameService.getInitData reports failures with the server status
 * and message, or with a fixed text on a parsing exception.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * face of sdk
 */
public interface ISdkApi {

    /**
     * sdk in init
     * @param activity
     * @param listener
     */
    void initSdk(Activity activity, IJyInitListener listener);

    void initInApplication(Application application);

    /**
     * login
     * @param activity
     * @param listener
     */
    void login(Activity activity, IJyLoginListener listener);

    /**
     * logout
     * @param activity
     */
    void logout(Activity activity, boolean logoutSdk);

    /**
     * 提交角色信息
     * @param activity
     * @param jyUserExtraData
     */
    void submitData(Activity activity, JyUserExtraData jyUserExtraData);

    /**
     * pay
     * @param activity
     * @param listener
     */
    void pay(Activity activity, JyPayParams params, IJyPayListener listener);

    /**
     * exit game
     * @param activity
     */
    void exit(Activity activity, IDialogListener listener);


    interface IJyLoginListener {

        String TYPE_USERNAME_REG = "account";//账户注册
        String TYPE_PHONE_REG = "phone";//手机号注册
        String TYPE_FAST_REG = "fast";//快速注册
        String TYPE_APP_TOKEN = "游戏中心App";//游戏中心app

        void onReg(String regType);
        void onLoginSuc(String sid);
        void onLoginFailed(String reason);
        void onLogout(boolean exit);
    }

    interface IJyInitListener {

        /**
         * upgradeMap can be null: the init flow in this SDK passes null both when no update is
         * offered and when the offered URL is empty or not an .apk.
         */
        void initSuc(Map<String, String> upgradeMap);
        void initFailed(String reason);
    }

    interface IJyPayListener {

        void onPaySuc(String orderId);
        void onPayFail(String msg);
        void onPayQuery(String orderId, String payType);
    }

}
