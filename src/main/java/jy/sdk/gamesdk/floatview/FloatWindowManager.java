/*
 * Keeps at most one floating view at a time in static fields, together with the WindowManager it
 * was added through. createFloatWindow first calls hide, so an earlier view is removed through its
 * own manager before the new one is added. The tip and red-dot methods do nothing while no view is
 * shown.
 */
package jy.sdk.gamesdk.floatview;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.UIUtil;

/**
 * 浮标管理：在游戏Activity的窗口上显示一个FloatLayout
 */
public class FloatWindowManager {
    private static FloatLayout mFloatLayout;
    private static WindowManager mWindowManager;

    /**
     * 在该Activity的窗口上加入浮标，已有的浮标先移除
     */
    public static void createFloatWindow(Activity activity) {
        hide();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the game; no layout limits lets the view reach
        // past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        // Starts at the left edge a quarter of the way down, so y is 480 on a screen 1920 pixels
        // high.
        params.y = UIUtil.getScreenHeight(activity) / 4;

        FloatLayout floatLayout = new FloatLayout(activity);
        floatLayout.setParams(params);
        mWindowManager = activity.getWindowManager();
        try {
            mWindowManager.addView(floatLayout, params);
            // Set only after addView succeeds, so a failed add leaves hasShowFloatView returning
            // false.
            mFloatLayout = floatLayout;
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
        }
    }

    public static boolean hasShowFloatView() {
        return mFloatLayout != null;
    }

    /**
     * 显示新消息提示
     */
    public static void showNewsTips(int type) {
        // The type argument is not used.
        if (mFloatLayout != null) {
            mFloatLayout.showNewtips();
        }
    }

    /**
     * type 1 显示红点及数量，-1 隐藏红点
     */
    public static void checkRedDot(int type, int count) {
        if (mFloatLayout == null) {
            return;
        }
        // Type values other than 1 and -1 leave the red dot unchanged.
        if (type == 1) {
            mFloatLayout.setDragFlagViewVisibility(View.VISIBLE);
            mFloatLayout.setDragFlagViewText(count);
        } else if (type == -1) {
            mFloatLayout.setDragFlagViewVisibility(View.GONE);
        }
    }

    public static void checkRedDot(int type) {
        checkRedDot(type, 0);
    }

    /**
     * 从窗口移除浮标
     */
    public static void hide() {
        if (mFloatLayout == null) {
            return;
        }
        try {
            mWindowManager.removeView(mFloatLayout);
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
        }
        // Both fields are cleared even when removeView throws, so the next create starts with no
        // view.
        mFloatLayout = null;
        mWindowManager = null;
    }
}
