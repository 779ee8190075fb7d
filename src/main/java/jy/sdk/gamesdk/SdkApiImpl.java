/*
 * Carries out each SDK operation. initSdk validates the manifest providers, opens the local user
 * database, starts GameService and records the game's screen orientation. Login, logout and pay
 * hand off to dedicated activities, and pay and submitData rely on GameService.currentUser, which
 * is read here but not set in this class. onDestroy stops the service that initSdk started, and
 * exit shows a dialog fragment that is given the caller's listener.
 */
package jy.sdk.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;
import android.util.Log;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.activity.PayActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.ui.ExitDialogFragment;
import jy.sdk.gamesdk.utils.ApkAdChecker;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

public class SdkApiImpl implements ISdkApi {

    @SuppressLint("WrongConstant")
    @Override
    public void initSdk(Activity activity, IJyInitListener initListener) {

        // Any non-empty result is a failure report, so init stops here before the database or
        // service is set up.
        String checkInfo = checkManifest(activity);
        if (!TextUtils.isEmpty(checkInfo)) {
            initListener.initFailed(checkInfo);
            return;
        }
        //初始化本地游戏数据库
        UserDbUtils.init(activity);
        //开启service
        Intent service = new Intent(activity, GameService.class);
        // Paired with the stopService call in onDestroy.
        activity.startService(service);
        //获取应用初始化数据
        GameService.getInitData(activity, initListener);
        try {
            // Reads the orientation declared for the calling activity. If the lookup throws, it
            // falls back to the activity's current orientation, reduced to plain portrait or
            // landscape.
            Global.GAME_ORITATION = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 1).screenOrientation;
            FLogger.i("jy_sdk", "ori:" + Global.GAME_ORITATION);
        } catch (Exception e) {
            e.printStackTrace();
            FLogger.e("jy_sdk", "ori error");
            if (UIUtil.isOritationVertical(activity)) {
                Global.GAME_ORITATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                Global.GAME_ORITATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }

    /**
     * 检测AndroidManifest中OkDownload和JyFileProvider的authorities字段是否配置正确
     */
    private String checkManifest(Activity activity) {
        // Collects each problem found as a bar-delimited message, and an empty result means both
        // providers are declared with the expected authorities. Example: for package com.a.b the
        // expected values are com.a.b.com.liulishuo.okdownload and com.a.b.jyfileprovider.
        StringBuffer sb = new StringBuffer();
        try {
            PackageManager packageManager = activity.getPackageManager();
            ProviderInfo okDownloadProvider = packageManager.getProviderInfo(new ComponentName(activity.getPackageName(), "com.liulishuo.okdownload.OkDownloadProvider"), PackageManager.GET_PROVIDERS);
            // This lookup runs only if the first one succeeded, so when both providers are missing
            // only the first failure is reported.
            ProviderInfo jyFileProvider = packageManager.getProviderInfo(new ComponentName(activity.getPackageName(), "jy.sdk.gamesdk.update.JyFileProvider"), PackageManager.GET_PROVIDERS);
            FLogger.d("jy_sdk", "获取的包名：" + activity.getPackageName() + "," + (okDownloadProvider == null) + "," + (jyFileProvider == null) + "," + (okDownloadProvider != null ? okDownloadProvider.authority : "okDownloadProvider.authority") + "," + (jyFileProvider != null ? jyFileProvider.authority : "jyFileProvider.authority"));
            if (!okDownloadProvider.authority.equals(activity.getPackageName() + ".com.liulishuo.okdownload")) {
                sb.append("|AndroidManifest中com.liulishuo.okdownload.OkDownloadProvider的android:authorities配置错误|");
            }
            if (!jyFileProvider.authority.equals(activity.getPackageName() + ".jyfileprovider")) {
                sb.append("|AndroidManifest中jy.sdk.gamesdk.update.JyFileProvider的android:authorities配置错误|");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The missing provider is identified by searching the exception text for its class
            // name. Any other lookup failure is only logged and leaves the result empty, so init
            // continues.
            String eString = e.toString();
            if (eString.contains("OkDownloadProvider")) {
                sb.append("|AndroidManifest未配置com.liulishuo.okdownload.OkDownloadProvider|");
            } else if (eString.contains("JyFileProvider")) {
                sb.append("|AndroidManifest未配置jy.sdk.gamesdk.update.JyFileProvider|");
            } else {
                FLogger.e("jy_sdk", e.getMessage());
            }
        } catch (Exception e) {
            // Other exceptions are appended as their message, which makes the result non-empty and
            // fails init.
            sb.append(e.getMessage());
            FLogger.e("jy_sdk", e.getMessage());
        }
        return sb.toString();
    }

    @Override
    public void login(Activity activity, IJyLoginListener listener) {
        LoginActivity.showLoginView(activity, listener);
    }

    @Override
    public void logout(Activity activity, boolean isRelogin) {
        LoginActivity.onLogout(isRelogin);
    }

    @Override
    public void submitData(Activity activity, JyUserExtraData params) {
        //仅对数据类型2、3、4上报角色信息
        if (params.getDataType() == 3 || params.getDataType() == 4 || params.getDataType() == 2) {
            // The role data is cached on the logged-in user when there is one, but it is sent to
            // the server either way, with no callback.
            if (GameService.currentUser != null) {
                GameService.currentUser.setExtraData(params);
            }
            ApiClient.getInstance().sdkRecordRoleInfo(activity.getApplicationContext(), params, null);
        }
    }

    @Override
    public void pay(Activity activity, JyPayParams params, IJyPayListener listener) {
        // The order id is read before the login checks. Each early return logs and tells the
        // listener that the payment failed.
        String jyOrderId = params.getJyOrder().getMsg();
        if (null == GameService.currentUser) {
            Log.e("jy_sdk", "currentUser is null");
            listener.onPayFail("currentUser is null");
            return;
        }
        if (TextUtils.isEmpty(GameService.currentUser.getSid()) || TextUtils.isEmpty(jyOrderId)) {
            Log.e("jy_sdk", "sid or jyOrder is empty");
            listener.onPayFail("sid or jyOrder is empty");
            return;
        }
        // The order URL is built from the pay params and handed to PayActivity together with the
        // order id and the listener.
        String orderUrl = ApiClient.getInstance().sdkGetOrderUrl(activity, params);
        PayActivity.showPayView(activity, orderUrl, jyOrderId, listener);
    }


    /**
     * Empty: resume and pause need no work in this implementation.
     */
    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    @Override
    public void exit(Activity activity, IDialogListener listener) {
        ExitDialogFragment exitDialogFragment = new ExitDialogFragment();
        exitDialogFragment.setDialogListener(listener);
        // The fragment is set to cancel on outside touch before it is attached to the activity's
        // FragmentManager under a fixed tag.
        exitDialogFragment.setCanceledOnTouchOutside(true);
        FragmentManager fragmentManager = activity.getFragmentManager();
        exitDialogFragment.show(fragmentManager, "SdkApiImpl");
    }

    /**
     * 在Application中初始化并启动广告检测任务
     */
    @Override
    public void initInApplication(Application application) {
        // ApkAdChecker.init is called before getInstance is used to start the task.
        ApkAdChecker.init(application);
        ApkAdChecker.getInstance().startTask();
    }

    public void onDestroy(Activity activity) {
        // GameService is told the activity is being destroyed before the service started in
        // initSdk is stopped.
        GameService.onCpDestroy(activity);
        Intent svc = new Intent(activity, GameService.class);
        activity.stopService(svc);
    }
}
