/*
 * Stand-in: the ByteDance reporting SDK (com.bytedance.applog) is not served by any registry here.
 * Nothing is sent anywhere: every call is logged with android.util.Log and appended, in order, to
 * AppLog.EVENTS ("name key=value ..."), which a run or a test can read (and clear).
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AppLog {
    private static final String TAG = "AppLog";

    /**
     * Every call received by AppLog and GameReportHelper, in order.
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static InitConfig config;
    private static volatile String did = "";
    private static volatile String iid = "";
    private static volatile String ssid = "";
    private static volatile String userUniqueId = "";

    static void record(String event) {
        Log.i(TAG, event);
        EVENTS.add(event);
        if (config != null && config.getLogger() != null) {
            config.getLogger().log(event, null);
        }
    }

    /**
     * Keeps the config and gives this device its ids.
     */
    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        did = UUID.randomUUID().toString();
        iid = UUID.randomUUID().toString();
        ssid = UUID.randomUUID().toString();
        record("init " + initConfig + " package=" + context.getPackageName());
    }

    public static String getSsid() {
        return ssid;
    }

    public static String getDid() {
        return did;
    }

    public static String getIid() {
        return iid;
    }

    /**
     * @return the app id given at init
     */
    public static String getAid() {
        return config == null ? "" : config.getAid();
    }

    public static String getAbSdkVersion() {
        return "";
    }

    public static String getClientUdid() {
        return did;
    }

    public static String getOpenUdid() {
        return did;
    }

    public static String getUdid() {
        return did;
    }

    public static String getUserID() {
        return userUniqueId;
    }

    public static String getUserUniqueID() {
        return userUniqueId;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id == null ? "" : id;
        record("setUserUniqueID " + id);
    }

    public static void onEventV3(String event, JSONObject params) {
        record("onEventV3 " + event + " " + params);
    }

    public static void onResume(Activity activity) {
        record("onResume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        record("onPause " + activity.getClass().getName());
    }
}
