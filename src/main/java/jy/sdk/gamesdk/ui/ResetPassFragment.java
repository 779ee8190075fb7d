/*
 * Shows the final step of password recovery, where the user enters a new password twice. The
 * entries are validated with RegMsgUtil, and the encrypted confirmation is sent through
 * ApiClient.sdkFindPassReset together with the phone and vcode taken from the fragment arguments.
 * Status "YHZHMM_012" counts as success: the dialog closes and the user is told to log in with the
 * new password. Any other status shows the server message and leaves the dialog open. Every
 * dismissal, whether by back or after success, returns LoginActivity to its main login screen
 * through the dismiss listener.
 */
package jy.sdk.gamesdk.ui;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.widget.EditTextPassword;

import org.json.JSONObject;

public class ResetPassFragment extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("rl_title_back_jy")) {
            dismiss();
        } else if (id == ResUtils.getInstance().getIdResByName("tv_reset_submit")) {
            // 提交
            String password1 = et_password1.getText().toString().trim();
            // Both entries are trimmed before validation, so surrounding spaces never reach the
            // encrypted password.
            String password2 = et_password2.getText().toString().trim();
            if (!checkInfo(password1, password2)) {
                return;
            }
            // Whoever opens this fragment must put "phone" and "vcode" into its arguments, because
            // getArguments() is read here without a check.
            String phone = getArguments().getString("phone");
            String vcode = getArguments().getString("vcode");
            String password = EncTool.encryptPassword(password2);
            ApiClient.getInstance().sdkFindPassReset(mActivity, phone, vcode, password, new IApiCallBack() {
                @Override
                public void onFinish(JSONObject result) {
                    // Only this exact status string is treated as success; anything else,
                    // including a missing status, shows the message.
                    if (!"YHZHMM_012".equals(result.optString("status"))) {
                        UIUtil.toastShortOnMain(mActivity, "error:" + result.optString("msg"));
                        return;
                    } else {
                        dismiss();
                        UIUtil.toastShortOnMain(mActivity, "修改成功，请重新输入密码登录");
                    }
                }
            });
        }
    }

    @Override
    public String getLayoutName() {
        return "jy_reset_password";
    }

    private EditTextPassword et_password1;
    private EditText et_password2;

    @Override
    public void initView(View view) {
        view.findViewById(ResUtils.getInstance().getIdResByName("rl_title_back_jy"))
                .setOnClickListener(this);
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_reset_submit"))
                .setOnClickListener(this);
        TextView titleView = view.findViewById(ResUtils.getInstance().getIdResByName("jy_title_name"));
        titleView.setText("设置新密码");
        et_password1 = view.findViewById(ResUtils.getInstance().getIdResByName("et_password1"));
        et_password2 = view.findViewById(ResUtils.getInstance().getIdResByName("et_password2"));
        // The eye toggle on the first field also drives the second field. Closed masks it with
        // PasswordTransformationMethod, and open shows plain text with
        // HideReturnsTransformationMethod.
        et_password1.setEyeChangeListener(new EditTextPassword.EyeChangeListener() {
            @Override
            public void onEyeChange(boolean isClose) {
                if (isClose) {
                    et_password2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    et_password2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        // Unlike registration, this listener ignores the dismiss type, so every close goes to the
        // CHECK_ACCOUNT login screen. The host must be a LoginActivity for the cast.
        setFragmentDismissListener(new OnFragmentDismissListener() {

            @Override
            public void onFragmentDismiss(int type) {
                LoginActivity activity = (LoginActivity) mActivity;
                activity.showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
            }
        });
    }

    /**
     * 验证填写信息的有关规范是否正确
     *
     * @param password1 原始密码
     * @param password2 确认密码
     */
    private boolean checkInfo(String password1,
                              String password2) {
        // An empty result from RegMsgUtil.checkPassword means the pair passed; otherwise the
        // message is toasted and submission stops.
        String pw_reg_e = RegMsgUtil.checkPassword(password1, password2);
        if (!TextUtils.isEmpty(pw_reg_e)) {
            UIUtil.toastShortOnMain(mActivity, pw_reg_e);
            return false;
        }
        return true;
    }
}
