/*
 * Hosts the login screen. It switches between a phone-login child and an account-login child in
 * one container, driven by a radio group. initView builds both children, picks the first tab from
 * the "checkType" argument and hides registration links according to GameService.initInfo.regHide.
 * A dismiss listener handles the close and registration type codes: it closes the children,
 * finishes the activity or starts a registration flow. Fast registration shows the returned
 * credentials in a FastRegFragment and syncs the user, and when anything is missing it reopens
 * this screen on the account tab.
 */
package jy.sdk.gamesdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.JyImageUtil;

import org.json.JSONObject;

/**
 * 登录主页面,手机登录和账号登录
 */
@SuppressLint("NewApi")
public class LoginMainFragment extends BaseDialogFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Values of the "checkType" argument read in initView; CHECK_PHONE is also used when the
     * argument is absent.
     */
    public static final int CHECK_PHONE = 1;
    public static final int CHECK_ACCOUNT = 2;
    private RadioGroup radioGroup;
    private LoginMainAccountFragment loginMainAccountFragment;
    private LoginMainPhoneFragment loginMainPhoneFragment;

    /**
     * The child now in the container; switchFragment compares against it to skip a repeated switch
     * and hides it before showing another.
     */
    private Fragment currentFragment;

    @Override
    public String getLayoutName() {
        return "jy_login_main_fragment";
    }

    @Override
    public void initView(View view) {
        iv_logo = view.findViewById(ResUtils.getInstance().getIdResByName("iv_logo"));
        JyImageUtil.build(mActivity).bindBitmap(GameService.initInfo.logoUrl, iv_logo, null);

        containerId = ResUtils.getInstance().getIdResByName("jy_login_main_container");
        loginMainPhoneFragment = new LoginMainPhoneFragment();
        loginMainAccountFragment = new LoginMainAccountFragment();
        // The first entry of "accountParam", when present, becomes the phone child's prefilled
        // number; it must be set before that child builds its view.
        accountParams = getArguments().getStringArray("accountParam");
        if (accountParams != null && accountParams.length > 0) {
            loginMainPhoneFragment.setDefPhone(accountParams[0]);
        }
        radioGroup = view.findViewById(ResUtils.getInstance().getIdResByName("jy_login_main_radio_group"));
        // The listener is registered before a button is checked below, so that the check change
        // runs switchFragment and places the matching child; a checkType other than CHECK_PHONE or
        // CHECK_ACCOUNT checks neither button here.
        radioGroup.setOnCheckedChangeListener(this);

        int checkType = getArguments().getInt("checkType", CHECK_PHONE);
        if (checkType == CHECK_PHONE) {
            RadioButton rphone = view.findViewById(ResUtils.getInstance().getIdResByName("jy_game_sdk_phone_login_btn"));
            rphone.setChecked(true);
        } else if (checkType == CHECK_ACCOUNT) {
            RadioButton raccount = view.findViewById(ResUtils.getInstance().getIdResByName("jy_game_sdk_account_login_btn"));
            raccount.setChecked(true);
        }

        View tv_fast_reg_game_jy = view.findViewById(ResUtils.getInstance().getIdResByName("tv_fast_reg_game_jy"));
        tv_fast_reg_game_jy.setOnClickListener(this);

        TextView tv_account_reg_jy = view.findViewById(ResUtils.getInstance().getIdResByName("tv_account_reg_jy"));
        tv_account_reg_jy.setText(GameService.initInfo.sdkTopicName + "账号注册");
        tv_account_reg_jy.setOnClickListener(this);

        setFragmentDismissListener(loginMainFragmentDisMissListener);

        View login_footer = view.findViewById(ResUtils.getInstance().getIdResByName("login_footer"));
        regMethod(login_footer, tv_fast_reg_game_jy, tv_account_reg_jy);
    }

    /**
     * regHide 1 hides the fast registration link, 2 hides the account registration link and 3
     * removes the whole footer; any other value leaves all of them visible. INVISIBLE keeps a
     * link's space so the footer does not shift.
     */
    private void regMethod(View login_footer, View tv_fast_reg_game_jy, TextView tv_account_reg_jy) {
        switch (GameService.initInfo.regHide) {
            case 1: {
                tv_fast_reg_game_jy.setVisibility(View.INVISIBLE);
                break;
            }
            case 2: {
                tv_account_reg_jy.setVisibility(View.INVISIBLE);
                break;
            }
            case 3: {
                login_footer.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == ResUtils.getInstance().getIdResByName("jy_game_sdk_account_login_btn")) {
            if (loginMainAccountFragment == null) {
                loginMainAccountFragment = new LoginMainAccountFragment();
            }
            switchFragment(loginMainAccountFragment);
        } else if (checkedId == ResUtils.getInstance().getIdResByName("jy_game_sdk_phone_login_btn")) {
            if (loginMainPhoneFragment == null) {
                loginMainPhoneFragment = new LoginMainPhoneFragment();
            }
            switchFragment(loginMainPhoneFragment);
        }
    }

    int containerId;

    /**
     * Hides the current child, then shows the target again if it is already added and something is
     * registered under "tag", or else adds it under "tag". Choosing the current child only logs
     * and returns. commitAllowingStateLoss lets the switch run after the host's state was saved,
     * though such a change is not kept across a state restore.
     */
    void switchFragment(Fragment fragment) {
        if (currentFragment == fragment) {
            FLogger.e(TAG, fragment.getClass().getSimpleName() + " is currentFragment");
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        currentFragment = fragment;
        if (fragment.isAdded() && fragmentManager.findFragmentByTag("tag") != null) {
            transaction.show(fragment).commitAllowingStateLoss();
        } else {
            transaction.add(containerId, fragment, "tag").commitAllowingStateLoss();
        }
    }

    /**
     * Type -1 closes the children and finishes the activity, and -2 only closes the children.
     * open_FastRegFragment sends the fast registration request, then closes them.
     * open_RegisterAccountFragment shows a non-cancelable RegisterAccountFragment on this
     * fragment's manager and leaves the children open.
     */
    private OnFragmentDismissListener loginMainFragmentDisMissListener = new OnFragmentDismissListener() {
        @Override
        public void onFragmentDismiss(int type) {
            if (type == -1) {
                FLogger.e(TAG, "TYPE_CLOSE_NORMAL");
                dismissChild();
                mActivity.finish();
            } else if (type == open_FastRegFragment) {
                fastReg(mActivity);
                dismissChild();
            } else if (type == open_RegisterAccountFragment) {
                RegisterAccountFragment registerAccountFragment = new RegisterAccountFragment();
                registerAccountFragment.setCancelable(false);
                registerAccountFragment.show(getFragmentManager(), "LoginMainFragment");
            } else if (type == -2) {
                FLogger.e(TAG, "TYPE_CLOSE_CURRENT");
                dismissChild();
            }
        }

        // Nulls each dismissed child so onCheckedChanged builds a fresh one instead of reusing a
        // dismissed instance; a child that was never added keeps its reference.
        private void dismissChild() {
            if (loginMainAccountFragment != null && loginMainAccountFragment.isAdded()) {
                loginMainAccountFragment.dismiss();
                loginMainAccountFragment = null;
            }
            if (loginMainPhoneFragment != null && loginMainPhoneFragment.isAdded()) {
                loginMainPhoneFragment.dismiss();
                loginMainPhoneFragment = null;
            }
        }
    };

    /**
     * Type codes that onClick passes to dismiss; they are compared only in the dismiss listener,
     * so sharing values with CHECK_PHONE and CHECK_ACCOUNT does not mix them.
     */
    public static final int open_FastRegFragment = 1;
    public static final int open_RegisterAccountFragment = 2;
    private ImageView iv_logo;
    private String[] accountParams;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("tv_fast_reg_game_jy")) {
            dismiss(open_FastRegFragment);
        } else if (id == ResUtils.getInstance().getIdResByName("tv_account_reg_jy")) {
            dismiss(open_RegisterAccountFragment);
        }
    }

    /**
     * Success needs status "YHYKZC_000" and a "data" object with non-empty sid, name and pwd. Then
     * those three reach a non-cancelable FastRegFragment as arguments, the user is synced with the
     * password run through EncTool.encryptPassword, and an upload records the name. A missing
     * piece toasts and reopens the account tab. Any other status also uploads the status and msg
     * text.
     */
    protected void fastReg(Activity activity) {
        ApiClient.getInstance().sdkFastReg(activity, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject result) {
                if ("YHYKZC_000".equals(result.optString("status"))) {
                    JSONObject data = result.optJSONObject("data");
                    if (data == null) {
                        UIUtil.toastShortOnMain(activity, "获取账号密码失败，请重试!");
                        showLoginMain(activity);
                        return;
                    }
                    String sid = data.optString("sid");
                    String name = data.optString("name");
                    String pwd = data.optString("pwd");
                    if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                        UIUtil.toastShortOnMain(activity, "获取账号密码sid失败，请重试!");
                        showLoginMain(activity);
                        return;
                    }
                    final Bundle bundle = new Bundle();
                    bundle.putString("name", name);
                    bundle.putString("sid", sid);
                    bundle.putString("pwd", pwd);

                    UIUtil.runUI(activity, new Runnable() {
                        @Override
                        public void run() {
                            FastRegFragment fastRegFragment = new FastRegFragment();
                            fastRegFragment.setArguments(bundle);
                            fastRegFragment.setCancelable(false);
                            fastRegFragment.show(activity.getFragmentManager(), "LoginMainFragment");
                        }
                    });

                    // Sync and upload run straight after runUI is called, not inside its runnable.
                    GameService.syncUser(activity, name, EncTool.encryptPassword(pwd), sid, false);

                    ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 1, name, mActivity.getPackageName()));
                } else {
                    ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 2, result.optString("status") + " " + result.optString("msg"), mActivity.getPackageName()));
                    UIUtil.toastShortOnMain(activity, "error~" + result.optString("msg"));
                    showLoginMain(activity);
                }
            }

            // Casts to LoginActivity, so the activity given to fastReg must be one or the runnable
            // throws ClassCastException.
            private void showLoginMain(final Activity activity) {
                UIUtil.runUI(activity, new Runnable() {
                    @Override
                    public void run() {
                        LoginActivity loginActivity = (LoginActivity) activity;
                        loginActivity.showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
                    }
                });
            }
        });
    }
}
