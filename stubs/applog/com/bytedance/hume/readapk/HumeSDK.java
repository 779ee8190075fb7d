/*
 * Stand-in: the ByteDance channel reader (com.bytedance.hume.readapk) is not served by any registry
 * here. It reads the sub-channel that the packaging tool wrote as the zip comment of the installed APK.
 */
package com.bytedance.hume.readapk;

import android.content.Context;
import android.util.Log;

import java.util.zip.ZipFile;

public class HumeSDK {
    private static final String TAG = "HumeSDK";

    /**
     * @return the zip comment of the APK (ApplicationInfo.sourceDir), "" when there is none or the file cannot be read
     */
    public static String getChannel(Context context) {
        String channel = "";
        try {
            ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
            try {
                String comment = apk.getComment();
                if (comment != null) {
                    channel = comment.trim();
                }
            } finally {
                apk.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "读取APK渠道失败 " + e);
        }
        Log.i(TAG, "getChannel " + channel);
        return channel;
    }
}
