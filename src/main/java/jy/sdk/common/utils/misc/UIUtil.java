/*
 * Small UI helpers. runUI and the toast methods go through Activity.runOnUiThread, which runs the
 * task at once when called on the UI thread and posts it otherwise. The size helpers read the
 * context's display metrics and configuration.
 */
package jy.sdk.common.utils.misc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.widget.Toast;

/**
 * 界面工具
 */
public class UIUtil {

    /**
     * 在UI线程执行
     */
    public static void runUI(Activity activity, Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    /**
     * 长提示，可在任意线程调用
     */
    public static void toastOnMain(Activity activity, String msg) {
        toast(activity, msg, Toast.LENGTH_LONG);
    }

    /**
     * 短提示，可在任意线程调用
     */
    public static void toastShortOnMain(Activity activity, String msg) {
        toast(activity, msg, Toast.LENGTH_SHORT);
    }

    private static void toast(final Activity activity, final String msg, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, duration).show();
            }
        });
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adds 0.5 before truncating, which rounds to the nearest pixel: 1.3 dp at density 1.5 is
        // 1.95, plus 0.5 gives 2.45, so 2 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // Uses the same rounding with the scaled density, which also follows the user's font size
        // setting.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 是否竖屏
     */
    public static boolean isOritationVertical(Context context) {
        // Only portrait counts, so landscape and undefined orientations both return false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
