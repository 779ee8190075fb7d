/*
 * Shows a payment page in a WebView that fills part of the screen, and tells the game when the
 * page closes. showPayView stores the listener in a static field and starts the activity with the
 * order URL and order id in the intent. onCreate copies the listener into the instance, sizes the
 * content frame and loads the URL. WeChat and Alipay links are handed to the installed apps, and
 * the page can call closeWebView and setPayType through the "android" JavaScript object. However
 * the activity ends, onDestroy calls onPayQuery with the order id and the last reported pay type.
 */
package jy.sdk.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.Global;
import jy.sdk.gamesdk.ISdkApi;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.widget.MyWebView;

/**
 * 支付页面, 关闭时通知游戏查询订单
 */
public class PayActivity extends Activity {

    private String TAG = "jy_sdk";

    /**
     * Static hand-off slot between showPayView and onCreate; onCreate picks up whichever listener
     * the most recent showPayView call stored.
     */
    private static ISdkApi.IJyPayListener sPayListener;

    private ISdkApi.IJyPayListener payListener;
    private String jyOrderId;
    /**
     * Volatile because JavaScript interface calls arrive on a WebView background thread while
     * onDestroy reads the field on the main thread; it stays "" if the page never calls
     * setPayType.
     */
    private volatile String payType = "";
    private MyWebView webView;

    public static void showPayView(Activity activity, String orderUrl, String jyOrderId, ISdkApi.IJyPayListener listener) {
        sPayListener = listener;
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("url", orderUrl);
        intent.putExtra("jyOrderId", jyOrderId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed to Global.GAME_ORITATION in every case except API 26 with a
        // targetSdkVersion above 26.
        if (!(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.O)) {
            setRequestedOrientation(Global.GAME_ORITATION);
        }
        setContentView(ResUtils.getInstance().getLayoutResByName("jy_account"));
        payListener = sPayListener;
        jyOrderId = getIntent().getStringExtra("jyOrderId");

        // Tapping the outer root view finishes the activity, which leads to onDestroy and the
        // order query.
        findViewById(ResUtils.getInstance().getIdResByName("root_keyboard")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FrameLayout fl_content = findViewById(ResUtils.getInstance().getIdResByName("fl_content"));
        ViewGroup.LayoutParams layoutParams = fl_content.getLayoutParams();
        // Portrait uses 6/7 of the width and 3/4 of the height, so 1080x1920 gives 925x1440;
        // landscape uses 2/3 of the width and the full height, so 1920x1080 gives 1280x1080.
        if (UIUtil.isOritationVertical(this)) {
            layoutParams.width = UIUtil.getScreenWidth(this) * 6 / 7;
            layoutParams.height = UIUtil.getScreenHeight(this) * 3 / 4;
        } else {
            layoutParams.width = UIUtil.getScreenWidth(this) * 2 / 3;
            layoutParams.height = UIUtil.getScreenHeight(this);
        }
        fl_content.setLayoutParams(layoutParams);

        webView = new MyWebView(this);
        fl_content.addView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean wx = url.startsWith("weixin://wap/pay?");
                // Returning false lets the WebView load ordinary pages itself; only WeChat and
                // Alipay links continue past this point.
                if (!wx && !isAlipay(url)) {
                    return false;
                }
                FLogger.d(TAG, wx ? "start wx" : "start zfb");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    // The toast appears only when no app can handle the link, but every failure is
                    // uploaded as module 2 with opt code 4 for WeChat or 5 for Alipay, carrying
                    // the exception text, the package name and the URL.
                    if (e.getMessage() != null && e.getMessage().contains("No Activity found")) {
                        UIUtil.toastShortOnMain(PayActivity.this, wx ? "微信未安装或者版本太低。" : "支付宝未安装或者版本太低。");
                    }
                    ApiClient.getInstance().sdkDataUpload(PayActivity.this, new DataInfo(
                            2, wx ? 4 : 5, e.toString(), getPackageName(), url));
                    FLogger.Ex(TAG, e);
                }
                // Returns true in both the success and the failure branch, so the WebView never
                // tries to load the app scheme itself.
                return true;
            }
        });
        // The page can reach only the two @JavascriptInterface methods below through this object.
        webView.addJavascriptInterface(this, "android");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private boolean isAlipay(String url) {
        // Matches links that start with "alipay", or, above API 23, any link that contains both
        // "platformapi" and "startapp".
        return url.startsWith("alipay")
                || (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && url.contains("platformapi") && url.contains("startapp"));
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its frame before destroy, and the pay query runs after
        // that, using payType as last set.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // 页面关闭后开始查询订单
        if (payListener != null) {
            payListener.onPayQuery(jyOrderId, payType);
        }
        super.onDestroy();
    }

    @JavascriptInterface
    public void closeWebView() {
        finish();
    }

    @JavascriptInterface
    public void setPayType(String payType) {
        FLogger.d(TAG, "setPayType:" + payType);
        this.payType = payType;
    }
}
