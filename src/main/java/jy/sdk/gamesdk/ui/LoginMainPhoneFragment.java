/*
 * Lets the player sign in or register with a phone number and an SMS verification code inside the
 * login screen. The code button checks the number, starts its countdown and requests a PHONE_LOGIN
 * code. The submit button needs the agreement box ticked and a valid number and code. It then
 * closes the parent's children and hands the pair to the activity's auto-login step. The agreement
 * link likewise closes the children before it opens the protocol dialog.
 */
package jy.sdk.gamesdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.CountDownTimerButton;

import org.json.JSONObject;

public class LoginMainPhoneFragment extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public String getLayoutName() {
        return "jy_login_phone_fragment";
    }

    private EditText et_jy_login_phone;
    private EditText et_jy_login_vercode;
    private CountDownTimerButton btn_countdown_jy;
    private TextView tv_forget_pw_jy;
    private TextView tv_login_submit_jy;

    /**
     * 自动登录复选框
     */
    private CheckBox cb_auto_login_jy;
    /**
     * 同意协议复选框
     */
    private CheckBox cb_agree_pro_jy;
    private TextView tv_protocal_jy;
    /**
     * Copied into the phone field once, in initView, so the parent must set it before the view is
     * built; it stays empty when no number is given.
     */
    private String defPhone = "";

    public void setDefPhone(String defPhone) {
        this.defPhone = defPhone;
    }

    @Override
    public void initView(View view) {
        btn_countdown_jy = view.findViewById(ResUtils.getInstance().getIdResByName("btn_countdown_jy"));
        btn_countdown_jy.setOnClickListener(this);

        tv_login_submit_jy = view.findViewById(ResUtils.getInstance().getIdResByName("tv_login_submit_jy"));
        tv_login_submit_jy.setText("登录&注册");
        tv_login_submit_jy.setOnClickListener(this);

        view.findViewById(ResUtils.getInstance().getIdResByName("tv_autologin")).setOnClickListener(this);
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_agreepro")).setOnClickListener(this);

        cb_auto_login_jy = view.findViewById(ResUtils.getInstance().getIdResByName("cb_auto_login_jy"));
        // Restores the auto-login choice from the "auto_login_check" preference; this class only
        // reads it.
        cb_auto_login_jy.setChecked(SpUtil.getBoolean(mActivity, "auto_login_check"));
        cb_agree_pro_jy = view.findViewById(ResUtils.getInstance().getIdResByName("cb_agree_pro_jy"));
        tv_protocal_jy = view.findViewById(ResUtils.getInstance().getIdResByName("tv_protocal_jy"));
        tv_protocal_jy.setText("《" + GameService.initInfo.sdkTopicName + "用户协议》");
        tv_protocal_jy.setOnClickListener(this);

        et_jy_login_vercode = view.findViewById(ResUtils.getInstance().getIdResByName("et_jy_login_vercode"));
        et_jy_login_phone = view.findViewById(ResUtils.getInstance().getIdResByName("et_jy_login_phone"));
        et_jy_login_phone.setText(defPhone);

        tv_forget_pw_jy = view.findViewById(ResUtils.getInstance().getIdResByName("tv_forget_pw_jy"));
        //手机登录页面隐藏忘记密码
        tv_forget_pw_jy.setVisibility(View.INVISIBLE);
    }


    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The countdown starts before the request is sent, so it runs whatever the reply is. The
        // reply only chooses the toast, and status "YHZCYZ_000" is the success case.
        if (id == ResUtils.getInstance().getIdResByName("btn_countdown_jy")) {
            String phone = et_jy_login_phone.getText().toString().trim();
            if (!RegMsgUtil.checkPhone(phone)) {
                UIUtil.toastShortOnMain(mActivity, "手机号格式错误!");
                return;
            }
            btn_countdown_jy.startTimeDown();
            ApiClient.getInstance().sdkGetVerify(mActivity, ApiClient.Vtype.PHONE_LOGIN, new IApiCallBack() {
                @Override
                public void onFinish(JSONObject result) {
                    if ("YHZCYZ_000".equals(result.optString("status"))) {
                        UIUtil.toastShortOnMain(mActivity, "请留意验证码~");
                    } else {
                        FLogger.e("jy_sdk", "验证码获取失败!" + result.optString("msg"));
                        UIUtil.toastShortOnMain(mActivity, "error " + result.optString("msg"));
                    }
                }
            }, phone);
        } else if (id == ResUtils.getInstance().getIdResByName("tv_login_submit_jy")) {
            if (!cb_agree_pro_jy.isChecked()) {
                UIUtil.toastShortOnMain(mActivity, "请勾选同意" + GameService.initInfo.sdkTopicName + "用户协议~");
                return;
            }
            String phone = et_jy_login_phone.getText().toString().trim();
            String vcodeInput = et_jy_login_vercode.getText().toString().trim();

            // Returns a message to show, or an empty string when both phone and code pass.
            String chP = RegMsgUtil.checkPhoneVcode(phone, vcodeInput);
            if (!TextUtils.isEmpty(chP)) {
                UIUtil.toastShortOnMain(mActivity, chP);
                return;
            }

            startRegOrLogin(phone, vcodeInput);
        } else if (id == ResUtils.getInstance().getIdResByName("tv_protocal_jy")) {
            if (TextUtils.isEmpty(GameService.initInfo.userpro)) {
                UIUtil.toastShortOnMain(mActivity, "尚未配置用户协议~");
                return;
            }
            // Requires this fragment to be a child of a BaseDialogFragment. LoginMainFragment
            // treats dismiss(-2) as closing its children only, which leaves the activity open.
            BaseDialogFragment parentFragment = (BaseDialogFragment) getParentFragment();
            parentFragment.dismiss(-2);
            ProtocalFragment protocalFragment = new ProtocalFragment();
            protocalFragment.setCancelable(false);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            protocalFragment.setArguments(bundle);
            protocalFragment.show(parentFragment.getFragmentManager(), "LoginMainPhoneFragment");
        } else if (id == ResUtils.getInstance().getIdResByName("tv_autologin")) {
            cb_auto_login_jy.setChecked(!cb_auto_login_jy.isChecked());
        } else if (id == ResUtils.getInstance().getIdResByName("tv_agreepro")) {
            cb_agree_pro_jy.setChecked(!cb_agree_pro_jy.isChecked());
        }
    }

    private void switchEnable(final boolean enable) {
        UIUtil.runUI(mActivity, new Runnable() {
            @Override
            public void run() {
                tv_login_submit_jy.setEnabled(enable);
                tv_protocal_jy.setEnabled(enable);
            }
        });
    }

    @SuppressLint("NewApi")
    private void startRegOrLogin(final String phone, final String vcodeInput) {
        BaseDialogFragment parentFragment = (BaseDialogFragment) getParentFragment();
        parentFragment.dismiss(-2);
        LoginActivity activity = (LoginActivity) mActivity;
        activity.showAutoLoginFragment(AutoLoginFragment.TYPE_LOGIN_PHONE, phone + "&" + vcodeInput, cb_auto_login_jy.isChecked());
    }


}
