/*
 * Launches the system installer for a downloaded APK, choosing the uri form by Android version.
 * Below N a file uri is used. From N a content uri comes from JyFileProvider with a read grant.
 * From O the app must also be allowed to request installs; if it is not, Jy_OPermissionActivity is
 * started with a static listener that calls installForN once permission arrives. Each path catches
 * its own exceptions and uploads a DataInfo whose second argument differs per path.
 */
package jy.sdk.gamesdk.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.DataInfo;

public class InstallUtil {


    private static String TAG = "jy_sdk";

    /**
     * Static and synchronized on the class, so calls from different downloads run one at a time.
     */
    public static synchronized void callInstall(Activity activity, ApkInfo info) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            installForM(activity, info);
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            installForN(activity, info);
        } else {
            //安卓8.0以上    android.permission.REQUEST_INSTALL_PACKAGES 权限
            installForO(activity, info);
        }
    }

    //安装  8.0以上要特殊权限
    @SuppressLint("NewApi")
    private static void installForO(Activity activity, ApkInfo info) {

        try {
            Log.e(TAG, "8.0及以上安装");
            // Reads whether this app may currently request package installs; true goes straight to
            // the N path.
            boolean isInstall = activity.getPackageManager().canRequestPackageInstalls();
            Log.e(TAG, "是否允许安装:" + isInstall);
            if (isInstall) {
                installForN(activity, info);
            } else {//启动申请安装权限的activity
                Jy_OPermissionActivity.AndroidOInstallPermissionListener listener = new Jy_OPermissionActivity.AndroidOInstallPermissionListener() {
                    @Override
                    public void permissionSuccess() {
                        Log.i(TAG, "授权成功");
                        // Cleared in both callbacks so the static field stops holding this
                        // listener and the activity it captures.
                        Jy_OPermissionActivity.listener = null;
                        //发射安装
                        installForN(activity, info);
                    }

                    @Override
                    public void permissionFail() {
                        Log.i(TAG, "授权失败");
                        Jy_OPermissionActivity.listener = null;
                    }
                };
                // Set before startActivity because the permission activity reads the field in its
                // result callbacks.
                Jy_OPermissionActivity.listener = listener;
                Intent intent = new Intent(activity, Jy_OPermissionActivity.class);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            ApiClient.getInstance().sdkDataUpload(activity,
                    new DataInfo(2, 9, e.toString(), info.resTag, info.url, info.callMethod));
            e.printStackTrace();
        }
    }

    private static void installForN(Activity activity, ApkInfo info) {
        Log.e(TAG, "7.0和7.1安装");
        // appPath must point at the finished APK written by DownloadManager.
        File file = new File(info.appPath);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            Log.i(TAG, "getPackageName:" + activity.getPackageName());
            // The authority is built from the host package name plus ".jyfileprovider", so it
            // differs for each app that bundles this code.
            Uri uri = JyFileProvider.getUriForFile(activity, activity.getPackageName() + ".jyfileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            activity.startActivity(intent);
        } catch (Exception e) {
            ApiClient.getInstance().sdkDataUpload(activity,
                    new DataInfo(2, 8, e.toString(), info.resTag, info.url, info.callMethod));
            e.printStackTrace();
        }
    }

    private static void installForM(Activity activity, ApkInfo info) {
        try {
            Log.e(TAG, "7.0以下安装");
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A plain file uri is used only on this pre-N branch.
            Uri uri = Uri.fromFile(new File(info.appPath));
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(i);
        } catch (Exception e) {
            ApiClient.getInstance().sdkDataUpload(activity,
                    new DataInfo(2, 7, e.toString(), info.resTag, info.url, info.callMethod));
            e.printStackTrace();
        }
    }
}
