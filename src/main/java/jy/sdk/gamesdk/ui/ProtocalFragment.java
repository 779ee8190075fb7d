/*
 * Shows the user agreement page from InitInfo.userpro in a WebView inside a dialog sized to 85% of
 * the screen. The "type" argument records which page opened it. On close, types 1 and 2 reopen the
 * matching login screen in LoginActivity; any other type shows nothing new, so for type 3 the
 * registration page stays visible underneath.
 */
package jy.sdk.gamesdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.widget.MyWebView;

/**
 * 用户协议, 参数type: 1-账号登录, 2-手机登录, 3-账号注册(注册页仍在下面)
 */
public class ProtocalFragment extends BaseDialogFragment implements View.OnClickListener {

    private MyWebView webView;

    @Override
    public String getLayoutName() {
        return "jy_protocal";
    }

    @Override
    public void initView(View view) {
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_close")).setOnClickListener(this);
        FrameLayout fl_content = view.findViewById(ResUtils.getInstance().getIdResByName("fl_content"));
        webView = new MyWebView(mActivity);
        // A plain WebViewClient keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        fl_content.addView(webView);
        webView.loadUrl(InitInfo.userpro);

        final int type = getArguments().getInt("type");
        // 关闭后回到打开协议的页面
        setFragmentDismissListener(new OnFragmentDismissListener() {
            @Override
            public void onFragmentDismiss(int t) {
                // The cast requires the host to be LoginActivity for types 1 and 2; the dismiss
                // type t is ignored.
                if (type == 1) {
                    ((LoginActivity) mActivity).showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
                } else if (type == 2) {
                    ((LoginActivity) mActivity).showLoginMainFragment(LoginMainFragment.CHECK_PHONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getInstance().getIdResByName("tv_close")) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout((int) (UIUtil.getScreenWidth(mActivity) * 0.85),
                    (int) (UIUtil.getScreenHeight(mActivity) * 0.85));
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
