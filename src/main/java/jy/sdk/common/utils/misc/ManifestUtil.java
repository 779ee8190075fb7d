/*
 * Reads the app's own manifest. getMeta fetches one key from the application meta-data bundle, the
 * typed getters convert the value, and the version getters read the package info. Every lookup
 * failure is logged or absorbed and turned into 0 or "", so callers never see an exception.
 */
package jy.sdk.common.utils.misc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * manifest读取：application的meta-data、游戏包的版本
 */
public class ManifestUtil {
    private static final String TAG = "jy_sdk";

    private static Object getMeta(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An app with no meta-data at all has a null bundle; that case and a missing key both
            // give null.
            return metaData == null ? null : metaData.get(name);
        } catch (PackageManager.NameNotFoundException e) {
            FLogger.Ex(TAG, e);
            return null;
        }
    }

    /**
     * @return 整数值，没有或不是数字时为0
     */
    public static int getMetaInt(Context context, String name) {
        Object value = getMeta(context, name);
        // Numeric manifest values arrive as Integer and are returned as they are; other values are
        // parsed below.
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            // The value is trimmed first, so " 42 " gives 42; "4x", or a float value such as 1.5,
            // fails to parse and gives 0.
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            FLogger.w(TAG, "meta-data " + name + " 不是数字：" + value);
            return 0;
        }
    }

    /**
     * @return 字符串值，没有时为""
     */
    public static String getMetaString(Context context, String name) {
        Object value = getMeta(context, name);
        // Non-string values are converted with toString, so an Integer 42 becomes "42".
        return value == null ? "" : value.toString();
    }

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static int getVersionCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            FLogger.Ex(TAG, e);
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FLogger.Ex(TAG, e);
            return "";
        }
    }
}
