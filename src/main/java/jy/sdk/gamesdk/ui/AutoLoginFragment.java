/*
 * Runs one login request in a full-screen dialog and reports the result to LoginActivity. The
 * "type" argument picks the request: a stored session id, an app-token account, a phone number
 * with a verification code, or a username and password. Each path disables the change-account view
 * and sends its request through ApiClient. Its callback waits, checks the status and sid, shows a
 * success message, waits again, then syncs the user with GameService and calls onLoginSuc. Exits
 * call dismiss with a code, which the dismiss listener maps to finishing the activity or reopening
 * a LoginMainFragment page; a change-account tap during the wait stops the success reporting.
 */
package jy.sdk.gamesdk.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.SpUtil;

import org.json.JSONObject;

/**
 * Also acts as the dialog's key listener, so it can swallow the back key, and as the click
 * listener for the change-account view.
 */
public class AutoLoginFragment extends BaseDialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    /**
     * These values are read from the "type" argument in initView. A value that matches none of
     * them starts no request, and a missing argument falls back to TYPE_SID.
     */
    public static final int TYPE_APP_TOKEN = 1;

    public static final int TYPE_SID = 2;

    public static final int TYPE_LOGIN_PHONE = 3;

    public static final int TYPE_LOGIN_ACCOUNT = 4;

    @Override
    public String getLayoutName() {
        // The views below are looked up by name through ResUtils, so this layout must define the
        // ids "tv_login_auto_change_account", "tv_login_msg" and "tv_login_auto_username".
        return "jy_login_auto";
    }

    private TextView tv_login_auto_username;
    private View tv_login_auto_change_account;
    private TextView tv_login_msg;

    @Override
    public void initView(View rootView) {
        tv_login_auto_change_account = rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_login_auto_change_account"));
        tv_login_auto_change_account.setOnClickListener(this);

        tv_login_msg = rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_login_msg"));
        tv_login_auto_username = rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_login_auto_username"));

        // The listener is registered before any request starts, so every dismiss code that a
        // callback issues reaches it.
        setFragmentDismissListener(autoLoginFragmentDisMissListener);
        // Requires non-null arguments.
        int loginType = getArguments().getInt("type", TYPE_SID);
        if (loginType == TYPE_SID) {
            FLogger.w(TAG,"try type sdk sid...");
            startAutoLoginBySid();
        } else if (loginType == TYPE_APP_TOKEN) {
            FLogger.w(TAG,"try type app token...");
            startAutoLoginByAppToken();
        }else if(loginType == TYPE_LOGIN_PHONE){
            FLogger.w(TAG,"try type phone...");
            startLoginByPhone();
        }else if(loginType == TYPE_LOGIN_ACCOUNT){
            FLogger.w(TAG,"try type account...");
            startLoginByAccount();
        }
    }

    /**
     * This is a dismiss code, not a login type, even though it shares the value 1 with
     * TYPE_APP_TOKEN. The listener tells it apart from -1 and -2.
     */
    public static int TYPE_CLOSE_CURRENT_CHECK_PHONE = 1;

    // -1: login finished, -2: back to the login main page, TYPE_CLOSE_CURRENT_CHECK_PHONE: back to phone login
    private OnFragmentDismissListener autoLoginFragmentDisMissListener = new OnFragmentDismissListener() {
        @Override
        public void onFragmentDismiss(int type) {
            if (type == -1) {
                mActivity.finish();
            } else if (type == -2) {
                LoginActivity loginActivity = (LoginActivity) mActivity;
                loginActivity.showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
            } else if (type == TYPE_CLOSE_CURRENT_CHECK_PHONE) {
                LoginActivity loginActivity = (LoginActivity) mActivity;
                loginActivity.showLoginMainFragment(LoginMainFragment.CHECK_PHONE, mPhone);
            }
        }
    };

    /**
     * Holds the number taken from the phone param, so the dismiss listener can pass it back to the
     * phone login page. It stays empty for the other login types.
     */
    private String mPhone = "";

    private void startLoginByPhone() {
        clickSwitch = false;
        switchEnable(false);
        String param = getArguments().getString("param");
        // The param has the form "phone&code". For example, "555&1234" gives phone "555" and code
        // "1234".
        String phone = param.split("&")[0];
        mPhone = phone;
        String vcodeInput = param.split("&")[1];
        tv_login_auto_username.setText(phone);
        ApiClient.getInstance().sdkPhoneLogin(mActivity, phone, vcodeInput, new IApiCallBack() {

            @Override
            public void onFinish(JSONObject jsonObject) {
                // The view is re-enabled before the delays, so a tap on change account can still
                // land during the wait window.
                switchEnable(true);
                try {
                    Thread.sleep(1500);
                    // Per the logs, "YHZC_000" is a new user and "YHDL_000" an existing one. Only
                    // the new-user branch records a registration with onReg and uploads a
                    // DataInfo. Both branches fall through to the sid check.
                    if ("YHZC_000".equals(jsonObject.optString("status"))) {
                        LoginActivity.onReg("phone");
                        FLogger.v("jy_sdk", "--new user login suc--");
                        ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 3, mPhone, mActivity.getPackageName()));
                    } else if ("YHDL_000".equals(jsonObject.optString("status"))) {
                        FLogger.v("jy_sdk", "--old user login suc--");
                    } else {
                        // Any other status shows the server message, or "error" when there is
                        // none. It reports the failure and returns to phone login with mPhone
                        // filled in.
                        String msg = jsonObject.optString("msg", "error");
                        UIUtil.toastOnMain(mActivity, msg);
                        FLogger.d("jy_sdk", msg);
                        ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 4, mPhone, mActivity.getPackageName(), jsonObject.optString("msg")));
                        LoginActivity.onLoginFailed(msg);
                        dismiss(TYPE_CLOSE_CURRENT_CHECK_PHONE);
                        return;
                    }

                    // A success status without a sid still counts as a failure and returns to
                    // phone login.
                    String sid = jsonObject.optString("sid");
                    if (TextUtils.isEmpty(sid)) {
                        UIUtil.toastShortOnMain(mActivity, "服务器错误，sid为空");
                        LoginActivity.onLoginFailed("服务器错误，sid为空");
                        dismiss(TYPE_CLOSE_CURRENT_CHECK_PHONE);
                        return;
                    }
                    UIUtil.runUI(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            tv_login_msg.setText("登录成功");
                        }
                    });
                    // A second pause, so the success text stays visible before the dialog closes.
                    Thread.sleep(500);
                    if (clickSwitch) {
                        FLogger.e(TAG, "has click switch, stop callBack!");
                        return;
                    }

                    // The value is false when the argument is absent (Bundle default). It is
                    // passed on to syncUser.
                    boolean nextAuto = getArguments().getBoolean("nextAuto");
                    // The password is empty because this path signs in with a verification code.
                    GameService.syncUser(mActivity, phone, "", sid, nextAuto);
                    LoginActivity.onLoginSuc(sid);

                    dismiss(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On an exception this path returns to phone login, while the account and sid
                    // paths finish the activity.
                    dismiss(TYPE_CLOSE_CURRENT_CHECK_PHONE);
                    UIUtil.toastShortOnMain(mActivity, "error:" + e.getMessage());
                }
            }
        });
    }

    private void startLoginByAccount() {
        clickSwitch = false;
        switchEnable(false);
        String param = getArguments().getString("param");
        String userName = param.split("&")[0];
        // The param has the form "name&password". For example, "bob&pw1" gives userName "bob" and
        // password "pw1".
        String password = param.split("&")[1];

        tv_login_auto_username.setText(userName);

        ApiClient.getInstance().sdkNormalLogin(mActivity, userName, password, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject jsonObject) {
                switchEnable(true);
                try {
                    Thread.sleep(1500);

                    // Only "YHDL_000" counts as success here; this path has no new-user branch.
                    if (!"YHDL_000".equals(jsonObject.optString("status"))) {
                        String msg = jsonObject.optString("msg", "error");
                        FLogger.e("jy_sdk", msg);
                        UIUtil.toastShortOnMain(mActivity, msg);
                        LoginActivity.onLoginFailed(msg);
                        dismiss(-2);
                        // The upload runs after dismiss and sends the status and message joined by
                        // a space. For example, status "E1" with msg "bad" gives "E1 bad".
                        ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 9, userName, mActivity.getPackageName(), jsonObject.optString("status") + " " + jsonObject.optString("msg")));
                        return;
                    }

                    String sid = jsonObject.optString("sid");
                    if (TextUtils.isEmpty(sid)) {
                        UIUtil.toastShortOnMain(mActivity, "服务器错误，sid为空");
                        LoginActivity.onLoginFailed("服务器错误，sid为空");
                        dismiss(-2);
                        return;
                    }
                    UIUtil.runUI(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            tv_login_msg.setText("登录成功");
                        }
                    });
                    Thread.sleep(500);
                    if (clickSwitch) {
                        FLogger.e(TAG, "has click switch, stop callBack!");
                        return;
                    }

                    boolean nextAuto = getArguments().getBoolean("nextAuto");
                    // Unlike the phone path, the password is handed to syncUser along with the
                    // sid.
                    GameService.syncUser(mActivity, userName, password, sid, nextAuto);
                    LoginActivity.onLoginSuc(sid);
                    dismiss(-1);
                } catch (Exception e) {
                    UIUtil.toastShortOnMain(mActivity, "error:" + e.getMessage());
                    // An exception here closes the activity with -1 rather than going back to the
                    // main login page.
                    dismiss(-1);
                    e.printStackTrace();
                }
            }
        });
    }

    private void switchEnable(final boolean enable) {
        // The change is posted through UIUtil.runUI, so the callbacks can call this too. The
        // view's state changes when the post runs, not when this returns.
        UIUtil.runUI(mActivity, new Runnable() {
            @Override
            public void run() {
                tv_login_auto_change_account.setEnabled(enable);
            }
        });
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The id is resolved by name on each click. Only the change-account view registers this
        // listener.
        if (id == ResUtils.getInstance().getIdResByName("tv_login_auto_change_account")) {
            // The flag is set before dismiss, so a callback still in its delay sees it and skips
            // syncUser and onLoginSuc.
            clickSwitch = true;
            dismiss(-2);
        }

    }

    /**
     * Kept per dialog, so a new dialog does not reset an abandoned one. Each start method resets it
     * before its request, and each success path checks it after the delay so that tapping "change
     * account" during that window stops the login from being reported.
     */
    private volatile boolean clickSwitch = false;

    private void startAutoLoginByAppToken() {
        try {
            // Shows the last stored username, or a fixed default label when none is saved.
            String uname = SpUtil.getString(mActivity, "last_sid_username", "游戏中心用户");
            tv_login_auto_username.setText(uname);

            clickSwitch = false;
            // app_token_account is split on '@' into user and password. If the string has no '@',
            // the index lookup throws and the outer catch returns to the main page.
            String[] split = InitInfo.app_token_account.split("@");
            final String userName = split[0];
            final String password = split[1];
            switchEnable(false);
            // The token account goes through the same normal-login request as the account path,
            // with the split credentials.
            ApiClient.getInstance().sdkNormalLogin(mActivity, userName, password, new IApiCallBack() {
                @Override
                public void onFinish(JSONObject jsonObject) {
                    switchEnable(true);
                    try {
                        Thread.sleep(1500);
                        if (!"YHDL_000".equals(jsonObject.optString("status"))) {
                            FLogger.d("jy_sdk", jsonObject.optString("msg"));
                            UIUtil.toastShortOnMain(mActivity, "使用游戏中心token登录出错," + jsonObject.optString("msg", "使用游戏中心token登录出错"));
                            LoginActivity.onLoginFailed(jsonObject.optString("msg", "apptoken登录出错!"));
                            dismiss(-2);
                            // "use_app_token" is cleared on failure, on an empty sid, on a
                            // change-account tap and on success.
                            SpUtil.setBoolean(mActivity, "use_app_token", false);
                            ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 8, userName, mActivity.getPackageName(), jsonObject.optString("status") + " " + jsonObject.optString("msg")));
                            return;
                        }

                        String sid = jsonObject.optString("sid");

                        if (TextUtils.isEmpty(sid)) {
                            UIUtil.toastShortOnMain(mActivity, "服务器错误，sid为空");
                            LoginActivity.onLoginFailed("服务器错误，sid为空");
                            SpUtil.setBoolean(mActivity, "use_app_token", false);
                            dismiss(-2);
                            return;
                        }

                        UIUtil.runUI(mActivity, new Runnable() {
                            @Override
                            public void run() {
                                tv_login_msg.setText("登录成功");
                            }
                        });
                        Thread.sleep(500);
                        if (clickSwitch) {
                            FLogger.e(TAG, "has click switch, stop callBack!");
                            SpUtil.setBoolean(mActivity, "use_app_token", false);
                            return;
                        }

                        // Every successful app-token login is recorded with onReg. nextAuto is
                        // fixed at false here.
                        LoginActivity.onReg("游戏中心App");
                        GameService.syncUser(mActivity, userName, password, sid, false);
                        LoginActivity.onLoginSuc(sid);
                        ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 7, userName, mActivity.getPackageName()));
                        SpUtil.setBoolean(mActivity, "use_app_token", false);
                        dismiss(-1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        UIUtil.toastShortOnMain(mActivity, "error:" + e.getMessage());
                        dismiss(-1);
                    }
                }
            });
        } catch (Exception e) {
            // This catch clears "use_app_token" as well, so a broken token account is not tried
            // again on the flag's account.
            e.printStackTrace();
            dismiss(-2);
            UIUtil.toastShortOnMain(mActivity, "error");
            SpUtil.setBoolean(mActivity, "use_app_token", false);
        }
    }

    private void startAutoLoginBySid() {
        // Shows the saved username, falling back to a fixed greeting label for display only.
        String uname = SpUtil.getString(mActivity, "last_sid_username", "老朋友");
        tv_login_auto_username.setText(uname);

        clickSwitch = false;
        switchEnable(false);
        // This path needs GameService.currentUser to already hold the session id being renewed.
        ApiClient.getInstance().sdkAutoLogin(mActivity, GameService.currentUser.getSid(), new IApiCallBack() {
            @Override
            public void onFinish(JSONObject param) {
                switchEnable(true);
                try {
                    Thread.sleep(1500);
                    // Any status other than "YHDL_000" falls back to a default message and returns
                    // to the main login page.
                    if (!"YHDL_000".equals(param.optString("status"))) {
                        UIUtil.toastShortOnMain(mActivity, param.optString("msg", "自动登录出错"));
                        LoginActivity.onLoginFailed(param.optString("msg", "自动登录出错"));
                        dismiss(-2);
                        return;
                    }
                    String sidback = param.optString("sid");
                    if (TextUtils.isEmpty(sidback)) {
                        UIUtil.toastShortOnMain(mActivity, "服务器错误，sid为空");
                        // The sid returned here replaces the stored one when passed to syncUser
                        // below.
                        LoginActivity.onLoginFailed(param.optString("msg", "返回sid为空"));
                        dismiss(-2);
                        return;
                    }
                    UIUtil.runUI(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            tv_login_msg.setText("登录成功");
                        }
                    });
                    Thread.sleep(500);
                    if (clickSwitch) {
                        FLogger.e(TAG, "has click switch, stop callBack!");
                        return;
                    }

                    // The name is read again with an empty default, unlike the display label
                    // above, so a missing name is synced as "". nextAuto is fixed at true for this
                    // path.
                    String uname = SpUtil.getString(mActivity, "last_sid_username", "");

                    GameService.syncUser(mActivity, uname, "", sidback, true);
                    LoginActivity.onLoginSuc(sidback);
                    dismiss(-1);
                } catch (Exception e) {

                    e.printStackTrace();
                    UIUtil.toastShortOnMain(mActivity, "error:" + e.getMessage());
                    // As in the account path, an exception finishes the activity with -1.
                    dismiss(-1);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is not touched when there is no dialog or window yet.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        // The dialog is stretched to fill the screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The key listener is attached here rather than in initView, because it goes on the Dialog
        // object.
        getDialog().setOnKeyListener(this);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The back key is consumed, so the dialog cannot be closed during a request. Other keys
        // keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

}
