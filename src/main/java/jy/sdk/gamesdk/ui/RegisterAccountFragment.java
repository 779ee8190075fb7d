/*
 * Shows an account registration dialog that collects a username and two password entries, requires
 * the agreement checkbox, validates the input through RegMsgUtil, encrypts the confirmation
 * password and sends it with ApiClient.sdkNormalReg. The submit and back controls are disabled
 * while the request is pending and re-enabled when the callback arrives. On success the account is
 * synced through GameService, LoginActivity is told of the registration and login, and the dialog
 * is dismissed with a success type so the dismiss listener finishes the activity. Any other
 * dismissal sends LoginActivity back to its main login screen.
 */
package jy.sdk.gamesdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.widget.JyVerifyView;

import org.json.JSONObject;

/**
 * 账号注册
 */
public class RegisterAccountFragment extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public String getLayoutName() {
        return "jy_register_account";
    }

    /**
     * Views are resolved by resource name through ResUtils rather than by generated ids. Views
     * read or toggled later are kept in fields, and the title and agreement link text are built
     * from InitInfo.sdkTopicName.
     */
    @Override
    public void initView(View view) {
        TextView titleView = view.findViewById(ResUtils.getInstance().getIdResByName("jy_title_name"));
        titleView.setText(InitInfo.sdkTopicName + "账号注册");
        tv_verifycode = view.findViewById(ResUtils.getInstance().getIdResByName("tv_verifycode"));

        jy_register_account_tips = view.findViewById(ResUtils.getInstance().getIdResByName("jy_register_account_tips"));
        et_username = view.findViewById(ResUtils.getInstance().getIdResByName("et_username"));
        et_password1 = view.findViewById(ResUtils.getInstance().getIdResByName("et_password1"));
        et_password2 = view.findViewById(ResUtils.getInstance().getIdResByName("et_password2"));
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_agreepro")).setOnClickListener(this);
        rl_title_back_jy = view.findViewById(ResUtils.getInstance().getIdResByName("rl_title_back_jy"));
        rl_title_back_jy.setOnClickListener(this);

        tv_reg_submit = view.findViewById(ResUtils.getInstance().getIdResByName("tv_reg_submit"));

        view.findViewById(ResUtils.getInstance().getIdResByName("tv_reg_submit")).setOnClickListener(this);
        cb_agree_pro_jy = view.findViewById(ResUtils.getInstance().getIdResByName("cb_agree_pro_jy"));


        TextView tv_protocal_jy = view.findViewById(ResUtils.getInstance().getIdResByName("tv_protocal_jy"));
        tv_protocal_jy.setText("《" + InitInfo.sdkTopicName + "用户协议》");
        tv_protocal_jy.setOnClickListener(this);

        // The username hint is visible only while the username field has focus.
        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    jy_register_account_tips.setVisibility(View.VISIBLE);
                } else {
                    jy_register_account_tips.setVisibility(View.GONE);
                }
            }
        });

        // A dismiss with TYPE_CALL_BACK_SUC follows a successful registration and closes the host
        // activity. Any other dismiss, such as the back button, returns to the main login screen.
        // The host must be a LoginActivity for the cast.
        setFragmentDismissListener(new OnFragmentDismissListener() {
            @Override
            public void onFragmentDismiss(int type) {
                if (type == TYPE_CALL_BACK_SUC) {
                    mActivity.finish();
                } else {
                    LoginActivity activity = (LoginActivity) mActivity;
                    activity.showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
                }
            }
        });
    }

    /**
     * Passed to dismiss(int) after a successful registration; the dismiss listener compares
     * against it to choose between finishing the activity and returning to login.
     */
    private static int TYPE_CALL_BACK_SUC = 1;

    /**
     * Each branch compares the clicked id with an id resolved by name on every click, so it relies
     * on ResUtils returning the same ids that initView used.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("rl_title_back_jy")) {
            dismiss();
        } else if (id == ResUtils.getInstance().getIdResByName("tv_protocal_jy")) {
            // If InitInfo.userpro is empty, only a toast is shown and the agreement dialog is not
            // opened.
            if (TextUtils.isEmpty(InitInfo.userpro)) {
                UIUtil.toastShortOnMain(mActivity, "尚未配置用户协议~");
                return;
            }
            ProtocalFragment dialogFragment = new ProtocalFragment();
            // Not cancelable, so the back key and outside touches do not close the agreement
            // dialog.
            dialogFragment.setCancelable(false);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 3);
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getFragmentManager(), "LoginMainAccountFragment");
        } else if (id == ResUtils.getInstance().getIdResByName("tv_reg_submit")) {
            // The agreement must be checked before any validation or network call happens.
            if (!cb_agree_pro_jy.isChecked()) {
                UIUtil.toastShortOnMain(mActivity, "请勾选同意" + InitInfo.sdkTopicName + "用户协议");
                return;
            }
            // Inputs are trimmed, so leading and trailing spaces in the passwords are dropped
            // before validation and encryption.
            String username = et_username.getText().toString().trim();
            String password1 = et_password1.getText().toString().trim();
            String password2 = et_password2.getText().toString().trim();
            if (checkInfo(username, password1, password2)) {
                // Disabling submit and back before the request blocks a second tap from sending a
                // duplicate registration; the startReg callback re-enables both on every outcome.
                switchEnable(false);
                // 注册
                String newPass = EncTool.encryptPassword(password2);
                startReg(username, newPass);
            }
        } else if (id == ResUtils.getInstance().getIdResByName("tv_agreepro")) {
            // Tapping the agreement label flips the checkbox, so it behaves like tapping the box
            // itself.
            cb_agree_pro_jy.setChecked(!cb_agree_pro_jy.isChecked());
        }
    }

    /**
     * Posts the change through UIUtil.runUI so that the API callback, as well as onClick, can call
     * it.
     */
    private void switchEnable(final boolean enable) {
        UIUtil.runUI(mActivity, new Runnable() {
            @Override
            public void run() {
                tv_reg_submit.setEnabled(enable);
                rl_title_back_jy.setEnabled(enable);
            }
        });
    }

    /**
     * 开始注册
     */
    private void startReg(final String username, final String password) {
        // The password is already encrypted. Any status other than "YHZC_000" counts as failure:
        // the server message is shown and a DataInfo record holding the username, package name,
        // status and message is uploaded.
        ApiClient.getInstance().sdkNormalReg(mActivity, username, password, new IApiCallBack() {

            @Override
            public void onFinish(JSONObject result) {
                switchEnable(true);
                if (!"YHZC_000".equals(result.optString("status"))) {
                    UIUtil.toastShortOnMain(mActivity, "error," + result.optString("msg"));
                    ApiClient.getInstance().sdkDataUpload(mActivity,
                            new DataInfo(3, 6,
                                    username, mActivity.getPackageName(), result.optString("status") + " " + result.optString("msg")));
                    return;
                }
                // Even with a success status, an empty sid stops here: controls are enabled again,
                // nothing is uploaded and the dialog stays open.
                String sid = result.optString("sid");
                if (TextUtils.isEmpty(sid)) {
                    UIUtil.toastShortOnMain(mActivity, "注册失败,sid为空");
                    return;
                }
                // 直接登录
                GameService.syncUser(mActivity, username, password, sid, false);
                ApiClient.getInstance().sdkDataUpload(mActivity,
                        new DataInfo(3, 5, username, mActivity.getPackageName()));
                LoginActivity.onReg("account");
                LoginActivity.onLoginSuc(sid);
                dismiss(TYPE_CALL_BACK_SUC);
            }
        });

    }

    /**
     * 验证填写信息的有关规范是否正确
     *
     * @param username  原始用户名
     * @param password1 原始密码
     * @param password2 确认密码
     */
    private boolean checkInfo(String username, String password1,
                              String password2) {
        // RegMsgUtil returns an empty string for valid input and an error message otherwise. The
        // username is checked first and the first failure stops the check, so at most one toast is
        // shown.
        String user_reg_e = RegMsgUtil.checkUserNameReg(username);
        if (!TextUtils.isEmpty(user_reg_e)) {
            UIUtil.toastShortOnMain(mActivity, user_reg_e);
            return false;
        }
        String pw_reg_e = RegMsgUtil.checkPassword(password1, password2);
        if (!TextUtils.isEmpty(pw_reg_e)) {
            UIUtil.toastShortOnMain(mActivity, pw_reg_e);
            return false;
        }
        return true;
    }

    /**
     * 返回按钮
     */
    private View rl_title_back_jy;
    /**
     * Enabled and disabled together with the back control by switchEnable.
     */
    private View tv_reg_submit;
    private CheckBox cb_agree_pro_jy;
    private TextView jy_register_account_tips;
    private EditText et_username;
    private EditText et_password1;
    private EditText et_password2;
    private JyVerifyView tv_verifycode;

}
