/*
 * A WebView that turns on JavaScript and DOM storage when built. It notes the raw screen y of
 * every touch before normal dispatch.
 */
package jy.sdk.gamesdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * SDK页面使用的WebView：开启JavaScript和DOM存储，记录最后一次触摸的屏幕y坐标
 */
public class MyWebView extends WebView {
    private int lastTouchRowY;

    @SuppressLint("SetJavaScriptEnabled")
    public MyWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Raw y is in screen coordinates, not view coordinates. It is taken for down, move and up
        // alike, so it holds the last event seen.
        lastTouchRowY = (int) event.getRawY();
        return super.dispatchTouchEvent(event);
    }

    /**
     * 最后一次触摸的屏幕y坐标（用于软键盘弹出时滚动页面）
     */
    public int getLastTouchRowY() {
        return lastTouchRowY;
    }
}
