/*
 * Runs the first step of password recovery. The user enters a phone number, requests an SMS code
 * of type RESET_PASS, and then submits the code for a server check. After a successful check,
 * ResetPassFragment opens with the phone and code, and this dialog closes. The int passed to
 * dismiss tells the dismiss listener whether to return to the login main screen: only the hand-off
 * to ResetPassFragment suppresses that return. The tip text can also open a customer-service chat
 * built from InitInfo.kefuQQ.
 */
package jy.sdk.gamesdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.widget.CountDownTimerButton;

import org.json.JSONObject;

/**
 * @describe 忘记密码
 */
@SuppressLint("NewApi")
public class ForgetPasswordFragment extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public String getLayoutName() {
        return "jy_forget_password";
    }

    @Override
    public void initView(View view) {
        view.findViewById(ResUtils.getInstance().getIdResByName("rl_title_back_jy")).setOnClickListener(this);
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_next_step")).setOnClickListener(this);

        ((TextView) view.findViewById(ResUtils.getInstance().getIdResByName("jy_title_name"))).setText("忘记密码");
        btn_time_down = view.findViewById(ResUtils.getInstance().getIdResByName("btn_time_down"));
        btn_time_down.setOnClickListener(this);

        tv_next_step = view.findViewById(ResUtils.getInstance().getIdResByName("tv_next_step"));
        tv_next_step.setOnClickListener(this);

        et_sms_verify = view.findViewById(ResUtils.getInstance().getIdResByName("et_sms_verify"));
        et_phone_number = view.findViewById(ResUtils.getInstance().getIdResByName("et_phone_number"));

        tv_kefuqq = view.findViewById(ResUtils.getInstance().getIdResByName("tv_find_tips"));

        // findPassTip wins over kefuQQ; when both are empty, the text from the layout stays.
        if (!TextUtils.isEmpty(InitInfo.findPassTip)) {
            tv_kefuqq.setText(InitInfo.findPassTip);
        } else if (!TextUtils.isEmpty(InitInfo.kefuQQ)) {
            tv_kefuqq.setText("点击联系客服QQ:" + InitInfo.kefuQQ);
        }

        // Clickable even when a custom findPassTip is shown, and the handler still requires
        // kefuQQ, so an empty kefuQQ gives a toast instead of a jump.
        tv_kefuqq.setOnClickListener(this);

        setFragmentDismissListener(new OnFragmentDismissListener() {

            @Override
            public void onFragmentDismiss(int type) {
                // Any type except open_ResetPassFragment, including open_LoginMainFragment from
                // the back button, returns to the login main screen. The cast requires the host to
                // be a LoginActivity.
                if (type != open_ResetPassFragment) {
                    LoginActivity loginActivity = (LoginActivity) mActivity;
                    loginActivity.showLoginMainFragment(open_LoginMainFragment);
                }
            }
        });

    }

    /**
     * Type codes passed to dismiss(int) and compared in the dismiss listener; only their
     * difference matters.
     */
    private int open_ResetPassFragment = 1;
    private int open_LoginMainFragment = 2;
    private CountDownTimerButton btn_time_down;
    private TextView tv_next_step;
    private EditText et_phone_number;
    private EditText et_sms_verify;
    private TextView tv_kefuqq;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("rl_title_back_jy")) {
            dismiss(open_LoginMainFragment);
        }

        else if (id == ResUtils.getInstance().getIdResByName("btn_time_down")) {
            // The phone is checked locally, first for emptiness and then with
            // RegMsgUtil.checkPhone, before the countdown starts, so bad input neither starts the
            // timer nor sends a request.
            final String phone = et_phone_number.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                UIUtil.toastShortOnMain(mActivity, "手机号不能为空!");
                return;
            }

            if (!RegMsgUtil.checkPhone(phone)) {
                UIUtil.toastShortOnMain(mActivity, "手机号格式错误!");
                return;
            }

            // The countdown starts before the server answers and keeps running whatever the
            // outcome.
            btn_time_down.startTimeDown();

            ApiClient.getInstance().sdkGetVerify(mActivity, ApiClient.Vtype.RESET_PASS, new IApiCallBack() {

                @Override
                public void onFinish(JSONObject result) {
                    // Only status YHZHMM_005 counts as a sent code; any other status shows the
                    // server's msg.
                    if (!"YHZHMM_005".equals(result.optString("status"))) {
                        FLogger.e("jy_sdk", "验证码获取失败!" + result.optString("msg"));
                        UIUtil.toastShortOnMain(mActivity, result.optString("msg"));
                    }
                    else {
                        UIUtil.toastShortOnMain(mActivity, "请留意验证码~");
                    }
                }

            }, phone);
        }

        else if (id == ResUtils.getInstance().getIdResByName("tv_next_step")) {

            final String phone = et_phone_number.getText().toString().trim();
            final String verify = et_sms_verify.getText().toString().trim();

            // checkPhoneVcode returns an error message, or an empty string when both values pass;
            // a message is shown and no request is sent.
            String chp = RegMsgUtil.checkPhoneVcode(phone, verify);
            if (!TextUtils.isEmpty(chp)) {
                UIUtil.toastShortOnMain(mActivity, chp);
                return;
            }

            startCheck(phone, verify);
        }
        else if (id == ResUtils.getInstance().getIdResByName("tv_find_tips")) {
            if(TextUtils.isEmpty(InitInfo.kefuQQ)) {
                UIUtil.toastShortOnMain(mActivity, "客服QQ配置为空, 无法跳转");
                return;
            }

            // startActivity throws when no installed app handles this URI scheme, and the catch
            // turns that into a toast.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + InitInfo.kefuQQ + "&version=1"));
                mActivity.startActivity(intent);
                UIUtil.toastShortOnMain(mActivity, "正在跳转至客服QQ");
            } catch (Exception e) {
                e.printStackTrace();
                UIUtil.toastShortOnMain(mActivity, "程序异常，或者安装的QQ版本不支持");
            }
        }
    }

    private void startCheck(final String phone, final String verify) {
        ApiClient.getInstance().sdkFindPassCheckVerify(mActivity, phone, verify, new IApiCallBack() {

            @Override
            public void onFinish(JSONObject result) {
                // Only status YHYZXX_017 passes; anything else shows the server msg prefixed with
                // "error:".
                if (!"YHYZXX_017".equals(result.optString("status"))) {
                    UIUtil.toastShortOnMain(mActivity, "error:" + result.optString("msg"));
                }

                else {
                    // Fragment transactions must run on the UI thread, so nextStep is posted
                    // through runUI rather than run directly in the callback.
                    UIUtil.runUI(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            nextStep(phone, verify);
                        }
                    });
                }
            }
        });
    }

    /**
     * The verified phone and code travel as the "phone" and "vcode" arguments. The new dialog is
     * not cancelable, so leaving it goes through its own controls.
     */
    protected void nextStep(String phone, String verify) {
        ResetPassFragment resetPassFragment = new ResetPassFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("vcode", verify);
        resetPassFragment.setArguments(bundle);

        resetPassFragment.setCancelable(false);
        // The reset dialog is shown before this one is dismissed with open_ResetPassFragment,
        // which keeps the listener from also reopening the login main screen.
        resetPassFragment.show(getFragmentManager(), "ForgetPasswordFragment");
        dismiss(open_ResetPassFragment);
    }

}
