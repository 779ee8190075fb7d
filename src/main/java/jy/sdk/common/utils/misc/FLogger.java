/*
 * Passes each call straight to android.util.Log at the matching level, keeping the caller's tag.
 */
package jy.sdk.common.utils.misc;

import android.util.Log;

/**
 * 日志
 */
public class FLogger {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Logs at error level with a fixed message and attaches the exception, so its stack trace is
     * printed.
     */
    public static void Ex(String tag, Exception e) {
        Log.e(tag, "异常", e);
    }
}
