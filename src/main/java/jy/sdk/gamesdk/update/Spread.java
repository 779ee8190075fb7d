/*
 * Starts APK downloads for promotion requests and records each step through
 * ApiClient.sdkDataUpload. spreadAppByApkInfo parses url and package from JSON, while
 * spreadAppOnlyUrl takes a bare url. Both derive the local file from the MD5 of the url and skip
 * urls already in the static map. Both ask UpdateManager.checkLocalFile whether to download, and
 * start a DownloadManager without browser fallback. The shared listener removes the url from the
 * map when the download ends and reports the result; on success it also stores a record through
 * ApkAdDbUtils.
 */
package jy.sdk.gamesdk.update;

import android.app.Activity;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.db.ApkAdDbUtils;
import jy.sdk.gamesdk.entity.DataInfo;

import org.json.JSONObject;

public class Spread {

    private Activity activity;
    /**
     * In-flight downloads keyed by url, static so the check spans every Spread instance; entries
     * are added after start and removed in onComp.
     */
    private static HashMap<String, ApkInfo> map = new HashMap<>();

    public Spread(Activity activity) {
        this.activity = activity;
    }

    //通过下发apk信息下载
    public void spreadAppByApkInfo(String params, String resTag, String callMethod) {

        // Declared outside the try so the catch can report whatever was parsed before the failure.
        String url = "";
        String packageName = "";
        try {
            FLogger.d("jy_sdk", "installApp:" + params);
            JSONObject json = new JSONObject(params);
            ApkInfo info = new ApkInfo();
            // getString throws when url or packageName is missing, which lands in the catch;
            // versionCode falls back to 0 through optInt.
            info.url = json.getString("url");
            url = info.url;
            info.packageName = json.getString("packageName");
            packageName = info.packageName;
            info.versionCode = json.optInt("versionCode");
            // Hashing the url gives a stable file name, so a repeat request for the same url maps
            // to the same appPath.
            info.appName = MD5Provider.md5string(info.url);
            // getExternalFilesDir returns null when external storage is unavailable; the resulting
            // exception is handled by the catch.
            info.appPath = activity.getExternalFilesDir("upload").getAbsolutePath() + File.separator + info.appName + ".apk";
            info.resTag = resTag;
            info.callMethod = callMethod;
            ApiClient.getInstance().sdkDataUpload(activity,
                    new DataInfo(1, 1, info.packageName, activity.getPackageName(), resTag, info.url, callMethod));
            // This check comes after the first report, so repeated requests are still reported
            // before being turned away.
            if (map.containsKey(info.url)) {
                FLogger.d("jy_sdk", "正在下载中...");
                UIUtil.toastShortOnMain(activity, "正在下载中...");
                return;
            }
            boolean isNeedDownload = UpdateManager.checkLocalFile(activity, info);
            if (isNeedDownload) {
                DownloadManager downloadManager = new DownloadManager(activity, info,
                        downloadStateListener, false); //如果是下载失败后,不尝试通过浏览器下载
                downloadManager.start();
                UIUtil.toastOnMain(activity, "开始下载~");
                // Recorded only when a download actually starts; the local-install branch never
                // enters the map.
                map.put(info.url, info);
                ApiClient.getInstance().sdkDataUpload(activity,
                        new DataInfo(1, 2, info.packageName, activity.getPackageName(), resTag, info.url, callMethod));
            } else {
                //发射弹框安装
                InstallUtil.callInstall(activity, info);
                ApiClient.getInstance().sdkDataUpload(activity,
                        new DataInfo(1, 3, info.packageName, activity.getPackageName(), resTag, info.url, callMethod));
            }
        } catch (Exception e) {
            UIUtil.toastShortOnMain(activity, "下载出现异常" + e.getMessage());
            ApiClient.getInstance().sdkDataUpload(activity,
                    new DataInfo(1, 5, packageName, activity.getPackageName(), resTag, url, callMethod, e.toString()));
            e.printStackTrace();
        }
    }


    //只通过Url下载app
    public void spreadAppOnlyUrl(String url, String resTag, String callMethod) {

        try {
            if (TextUtils.isEmpty(url)) {
                UIUtil.toastShortOnMain(activity, "链接为空");
                return;
            }
            // Only urls ending in ".apk" are accepted, so a query string after the extension fails
            // this check.
            if (!url.endsWith(".apk")) {
                UIUtil.toastShortOnMain(activity, "链接不是以apk结尾");
                return;
            }
            ApiClient.getInstance().sdkDataUpload(activity,
                    new DataInfo(1, 1, "只提供链接下载", activity.getPackageName(), resTag, url, callMethod));
            if (map.containsKey(url)) {
                FLogger.d("jy_sdk", "正在下载中...");
                UIUtil.toastShortOnMain(activity, "正在下载中...");
                return;
            }
            ApkInfo info = new ApkInfo();
            info.url = url;
            // A bare url supplies no version, so the largest int is stored before checkLocalFile
            // is called.
            info.versionCode = Integer.MAX_VALUE;
            info.appName = MD5Provider.md5string(info.url);
            info.appPath = activity.getExternalFilesDir("upload").getAbsolutePath() + File.separator + info.appName + ".apk";
            info.resTag = resTag;
            info.callMethod = callMethod;
            boolean isNeedDownload = UpdateManager.checkLocalFile(activity, info);
            // Unlike spreadAppByApkInfo, nothing is installed when checkLocalFile returns false.
            if (isNeedDownload) {
                DownloadManager downloadManager = new DownloadManager(activity, info,
                        downloadStateListener, false); //如果是下载失败后,不尝试通过浏览器下载
                downloadManager.start();
                UIUtil.toastOnMain(activity, "开始下载~");
                map.put(info.url, info);
                ApiClient.getInstance().sdkDataUpload(activity,
                        new DataInfo(1, 2, "只提供链接下载", activity.getPackageName(), resTag, url, callMethod));
            }
        } catch (Exception e) {
            UIUtil.toastShortOnMain(activity, "下载出现异常" + e.getMessage());
            e.printStackTrace();
            ApiClient.getInstance().sdkDataUpload(activity,
                    new DataInfo(1, 5, "只提供链接下载", activity.getPackageName(), resTag, url, callMethod, e.toString()));
        }
    }


    //下载状态监听
    private DownloadManager.DownloadStateListener downloadStateListener = new DownloadManager.DownloadStateListener() {
        @Override
        public void onDownloadProgress(int progress) {
        }

        @Override
        public void onComp(boolean result, ApkInfo info, Exception e) {
            // Removed first, on success or failure, so the same url can be requested again
            // afterwards.
            map.remove(info.url);
            // Bare-url downloads carry no package name, so a fixed label is used in the reports.
            if (TextUtils.isEmpty(info.packageName)) {
                info.packageName = "只提供链接下载";
            }
            if (result) {
                // One timestamp is shared by the uploaded report and the stored record so the two
                // match.
                long t = System.currentTimeMillis();
                ApiClient.getInstance().sdkDataUpload(activity,
                        new DataInfo(1, 4, info.packageName, activity.getPackageName(), info.resTag, info.url, info.callMethod, t + ""));
                ApkAdDbUtils.getInstance().addData(new DataInfo(1, 6, info.packageName, activity.getPackageName(), info.resTag, info.url, info.callMethod, t + ""));
            } else {//下载失败上报
                ApiClient.getInstance().sdkDataUpload(activity,
                        new DataInfo(1, 5, info.packageName, activity.getPackageName(), info.resTag, info.url, info.callMethod, e == null ? "" : e.toString()));
            }
        }
    };
}
