/*
 * Downloads one APK with okdownload and hands the finished file to InstallUtil.callInstall. start
 * clears the target directory, then enqueues a task. The task's listener turns byte offsets into
 * percentages for DownloadStateListener. When the task ends, it installs on success, or on failure
 * optionally opens the url in a browser. The ApkInfo given to the constructor supplies the url,
 * file name and directory, and is passed back unchanged in onComp.
 */
package jy.sdk.gamesdk.update;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.util.List;
import java.util.Map;

import jy.sdk.common.utils.misc.UIUtil;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DownloadManager {
    /**
     * Source of url, appName and appPath, and also the object handed back through onComp.
     */
    private ApkInfo info;
    private Activity activity;
    /**
     * When true, a failed download also opens the url in an external browser.
     */
    private boolean tryBrowser;
    private DownloadStateListener downloadStateListener;

    public DownloadManager(Activity activity, ApkInfo info, DownloadStateListener downloadStateListener, boolean tryBrowser) {
        this.activity = activity;
        this.info = info;
        this.downloadStateListener = downloadStateListener;
        this.tryBrowser = tryBrowser;
    }

    /**
     * Synchronized only against other start calls on this instance; each call enqueues a fresh
     * task, so calling twice downloads twice.
     */
    public synchronized void start() {
        byOkdownload();
    }

    //okdownload
    private void byOkdownload() {
        // Only the parent directory of appPath is used here; the file name comes from appName plus
        // ".apk".
        File file = new File(info.appPath);//可以指定文件名
        // Runs before the task is built and empties the whole parent directory, not just the old
        // APK.
        clearDir(file);

        // The callback interval keeps progress updates at least 30 ms apart.
        DownloadTask task = new DownloadTask.Builder(info.url, file.getParentFile())
                .setFilename(info.appName + ".apk")
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(true)
                .build();

        task.enqueue(new DownloadListener4WithSpeed() {
            // Set in infoReady and read by progress to scale byte offsets.
            private long totalLength;

            @Override
            public void taskStart(DownloadTask task) {
                Log.i(TAG, "taskStart");
            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
                Log.i(TAG, "connectStart");
            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
                Log.i(TAG, "connectEnd");
            }

            @Override
            public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                // Here info is the BreakpointInfo parameter, which shadows the ApkInfo field only
                // inside this method.
                totalLength = info.getTotalLength();
                Log.i(TAG, "infoReady totalLength:" + totalLength);
            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {

            }

            @Override
            public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
                if (downloadStateListener != null) {
                    // Percent is offset over total, truncated: 512 of 2048 bytes gives 0.25 and so
                    // 25.
                    float scale = (currentOffset * 1.0f) / totalLength;

                    int percent = (int) (scale * 100);
                    downloadStateListener.onDownloadProgress(percent);
                }
            }

            @Override
            public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {
                Log.i(TAG, "blockEnd");
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
                Log.i(TAG, "taskEnd cause:" + cause.toString());
                if (realCause != null)
                    realCause.printStackTrace();
                // In this method info is the ApkInfo field; the installer is launched before
                // onComp, so listeners hear of success after the install intent is sent.
                if (cause == EndCause.COMPLETED) {
                    //发射安装
                    InstallUtil.callInstall(activity, info);
                    if (downloadStateListener != null)
                        downloadStateListener.onComp(true, info, realCause);
                } else {
                    // Spread passes false, so its downloads never fall back to the browser.
                    if (tryBrowser) {
                        UIUtil.toastShortOnMain(activity, "下载出现错误,请尝试用浏览器下载");
                        downloadByBrowser();
                    }
                    if (downloadStateListener != null)
                        downloadStateListener.onComp(false, info, realCause);
                }
            }
        });
    }

    //清理老文件
    private void clearDir(File file) {
        File parentFile = file.getParentFile();
        // listFiles returns null when the parent does not exist or cannot be read, leaving nothing
        // to delete; a non-empty subdirectory fails to delete and stays.
        File[] fileList = parentFile.listFiles();
        if (fileList != null) {
            for (File f : fileList) {
                f.delete();
            }
        }
    }

    //浏览器下载
    private void downloadByBrowser() {
        try {
            Log.e(TAG, "通过浏览器创建下载任务");
            Intent intent = new Intent();
            // NEW_TASK lets the browser open in its own task; any failure, such as no app handling
            // the url, is caught and only printed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(info.url);
            intent.setData(content_url);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Log tag shared by every message from this class, including the anonymous listener.
     */
    private String TAG = "jy_sdk";

    /**
     * Callbacks from the download listener; onDownloadProgress gets a percentage and onComp gets
     * the library's underlying exception, which may be null.
     */
    public interface DownloadStateListener {
        void onDownloadProgress(int progress);

        void onComp(boolean result, ApkInfo info, Exception e);
    }
}
