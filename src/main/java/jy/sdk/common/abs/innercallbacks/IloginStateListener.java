/*
 * Session callbacks: login success with a parameter map, login failure with a reason, and logout
 * with the tologinUI flag.
 */
package jy.sdk.common.abs.innercallbacks;

import java.util.HashMap;

/**
 * 登录状态回调
 */
public interface IloginStateListener {
    /**
     * @param param sid、userId
     * @param extra 附加信息，可为null
     */
    void onLoginSuc(HashMap<String, String> param, Object extra);

    void onLoginFailed(String failed);

    void onLogout(boolean tologinUI);
}
