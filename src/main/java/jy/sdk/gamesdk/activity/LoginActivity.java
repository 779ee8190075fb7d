/*
 * Hosts the login dialogs and relays the login outcome. showLoginView stores the game activity and
 * the listener in static fields and then starts this activity; onCreate picks which dialog
 * fragment to show. The static callbacks are called by the login flow: they notify the stored
 * listener when one is set, and they report a success or logout to GameService using the stored
 * game activity. Because this state is static, a second showLoginView replaces the listener and
 * activity of the first.
 */
package jy.sdk.gamesdk.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.Global;
import jy.sdk.gamesdk.ISdkApi;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.ui.AutoLoginFragment;
import jy.sdk.gamesdk.ui.LoginMainFragment;
import jy.sdk.gamesdk.utils.SpUtil;

/**
 * 登录页面的宿主, 透明无布局, 各登录页以对话框显示在其上
 */
public class LoginActivity extends Activity {

    private static final String TAG = "jy_sdk";

    /**
     * 游戏的Activity
     */
    public static Activity cpActivity;

    /**
     * Set only by showLoginView; when the activity is started any other way it stays null, and the
     * callbacks below only log.
     */
    private static ISdkApi.IJyLoginListener loginListener;

    public static void showLoginView(Activity cpActivity, ISdkApi.IJyLoginListener listener) {
        LoginActivity.cpActivity = cpActivity;
        loginListener = listener;
        cpActivity.startActivity(new Intent(cpActivity, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is left unset only when running on Android 8.0 with a target above 8.0,
        // where the platform rejects a fixed orientation for a translucent activity; otherwise it
        // follows Global.GAME_ORITATION.
        if (!(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.O)) {
            setRequestedOrientation(Global.GAME_ORITATION);
        }

        // Checked in order: an app token account wins when use_app_token is on (the default is
        // true); otherwise a current user with a sid and auto_login_check set goes to sid
        // auto-login; otherwise the phone check page opens. With no token and no current user, the
        // last branch is taken.
        if (SpUtil.getBoolean(this, "use_app_token", true) && !TextUtils.isEmpty(InitInfo.app_token_account)) {
            showAutoLoginFragment(AutoLoginFragment.TYPE_APP_TOKEN, "", false);
        } else if (GameService.currentUser != null && !TextUtils.isEmpty(GameService.currentUser.getSid())
                && SpUtil.getBoolean(this, "auto_login_check")) {
            // nextAuto is true only on the sid path; the token path passes false.
            showAutoLoginFragment(AutoLoginFragment.TYPE_SID, "", true);
        } else {
            showLoginMainFragment(LoginMainFragment.CHECK_PHONE);
        }
    }

    public void showLoginMainFragment(int checkType) {
        showLoginMainFragment(checkType, null);
    }

    public void showLoginMainFragment(int checkType, String phone) {
        Bundle args = new Bundle();
        args.putInt("checkType", checkType);
        if (phone != null) {
            // The phone number is passed as a one-element array under accountParam; when it is
            // null, the key is left out.
            args.putStringArray("accountParam", new String[]{phone});
        }
        showFragment(new LoginMainFragment(), args, "LoginMainFragment");
    }

    public void showAutoLoginFragment(int type, String param, boolean nextAuto) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("param", param);
        args.putBoolean("nextAuto", nextAuto);
        showFragment(new AutoLoginFragment(), args, "AutoLoginFragment");
    }

    private void showFragment(DialogFragment fragment, Bundle args, String tag) {
        fragment.setArguments(args);
        // Not cancelable, so back presses and touches outside do not dismiss the dialog.
        fragment.setCancelable(false);
        // 网络回调后也会调用, 此时Activity可能已保存状态
        getFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    public static void onLoginSuc(String sid) {
        FLogger.d(TAG, "onLoginSuc");
        if (loginListener != null) {
            // The listener is told first, then GameService.dologinedTask runs with the stored game
            // activity.
            loginListener.onLoginSuc(sid);
        }
        GameService.dologinedTask(cpActivity, sid);
    }

    public static void onLoginFailed(String reason) {
        FLogger.d(TAG, "onLoginFailed:" + reason);
        if (loginListener != null) {
            loginListener.onLoginFailed(reason);
        }
    }

    public static void onReg(String type) {
        FLogger.d(TAG, "onReg:" + type);
        if (loginListener != null) {
            loginListener.onReg(type);
        }
    }

    public static void onLogout(boolean exit) {
        FLogger.d(TAG, "onLogout:" + exit);
        if (cpActivity != null) {
            // GameService.onCpLogout is skipped when no game activity was stored, but the listener
            // is still told.
            GameService.onCpLogout(cpActivity);
        }
        if (loginListener != null) {
            loginListener.onLogout(exit);
        }
    }
}
