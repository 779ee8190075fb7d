/*
 * Shows a notice's web page in a dialog sized to 85% of the screen, and lets the page call back
 * through a JavaScript bridge named "android". The Notice comes from the "notice" argument;
 * without it the dialog dismisses before any WebView exists. The first finger lift on the page
 * reports the notice once through NoticeManager.notifyServer. The WebView is torn down when the
 * fragment is destroyed.
 */
package jy.sdk.gamesdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.NoticeManager;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.Notice;
import jy.sdk.gamesdk.update.Spread;
import jy.sdk.gamesdk.update.UpdateManager;
import jy.sdk.gamesdk.utils.AppUtils;
import jy.sdk.gamesdk.widget.MyWebView;

public class NoticeH5Fragment extends BaseDialogFragment implements View.OnClickListener {
    @Override
    public String getLayoutName() {
        return "jy_login_h5_ad";
    }

    private FrameLayout fl_content;
    private MyWebView webView;
    /**
     * Set after the first report, so later taps do not notify the server again for this instance.
     */
    private boolean clicked=false;
    private Notice notice;

    @Override
    public void initView(View view) {
        fl_content = view.findViewById(ResUtils.getInstance().getIdResByName("fl_content"));
        view.findViewById(ResUtils.getInstance().getIdResByName("h5_close")).setOnClickListener(this);

        resetLayout(fl_content);
    }
    private void resetLayout(FrameLayout fl_content) {

        notice=(Notice)getArguments().getSerializable("notice");
        if(notice==null){
            dismiss();
            return;
        }
        webView = new MyWebView(mActivity);

        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself; openOtherSite
                // decides, and it is also given the notice's own URL.
                return AccountActivity.openOtherSite(mActivity, notice.content, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.loadUrl(notice.content);
        // Returns false so the touch is not consumed, and the page still scrolls and receives
        // clicks.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        if(!clicked) {
                            NoticeManager.notifyServer(mActivity, notice);
                            clicked=true;
                        }
                        break;
                }
                return false;
            }
        });



        fl_content.addView(webView);
    }
    /**
     * Page script calls bridge methods such as android.openApp(...), and WebView runs them on a
     * background thread, which is why messages go through toastShortOnMain. Launch failures are
     * caught, so an unknown package only prints a stack trace.
     */
    @JavascriptInterface
    public void openApp(String packageName){
        try{
            AppUtils.launchApp(mActivity, packageName);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public void closeWebView(){
        FLogger.d(TAG,"close called");
        dismiss();
    }
    @JavascriptInterface
    public void toast(String msg){
        UIUtil.toastShortOnMain(mActivity, msg);
    }
    @JavascriptInterface
    public void gotoAccountCenter(int code){
        // Opens AccountActivity on the buoy center URL built for the given code.
        AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity,code,null));
    }

    /**
     * Copies the text as plain clip data; a failure shows a copy-error toast instead of reaching
     * the page.
     */
    @JavascriptInterface
    public void clipboard(String msg){
        try{
            ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", msg);
            cm.setPrimaryClip(mClipData);
        }catch (Exception e){
            e.printStackTrace();
            UIUtil.toastShortOnMain(mActivity, "复制异常");
        }
    }

    @JavascriptInterface
    public boolean checkLocalApp(String packageName){
        // The install check result is returned to the calling script as a boolean.
        return UpdateManager.checkLocalInstalledApp(mActivity, packageName);
    }
    @JavascriptInterface
    public void spreadApp(String url) {
        // Both spread methods tag the request with the source "H5公告" and the bridge method name.
        // spreadApp passes only a URL, and installApp passes the page's APK info string.
        new Spread(mActivity).spreadAppOnlyUrl(url, "H5公告", "spreadApp");
    }

    @JavascriptInterface
    public void installApp(String msg){
        new Spread(mActivity).spreadAppByApkInfo(msg, "H5公告", "installApp");
    }

    @Override
    public void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }
    /**
     * Detaches the view from its parent before clearing and destroying it, and nulls the field so
     * a second call does nothing. Any failure, including a missing parent, is caught and printed.
     */
    private void destroyWebView() {
        try {
            if (webView != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearFormData();
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==ResUtils.getInstance().getIdResByName("h5_close")){
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Example: a 1080x1920 screen gives a 918x1632 window. Sizing is skipped when there is no
        // dialog or window.
        if (getDialog() != null&&getDialog().getWindow()!=null) {
            int screenWidth = UIUtil.getScreenWidth(mActivity);
            int screenHeight = UIUtil.getScreenHeight(mActivity);
            getDialog().getWindow().setLayout((int) (screenWidth * 0.85), (int) (screenHeight * 0.85));
        }
    }


}
