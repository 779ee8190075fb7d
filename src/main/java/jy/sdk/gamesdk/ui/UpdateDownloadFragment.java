/*
 * Progress dialog for downloading an update. initView reads the ApkInfo argument, creates a
 * DownloadManager whose listener drives the progress bar and the tip text, and starts the download
 * at once, so every build of the view starts a download. On failure the dialog closes and a new
 * update prompt is shown for the ApkInfo passed to onComp.
 */
package jy.sdk.gamesdk.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.update.ApkInfo;
import jy.sdk.gamesdk.update.DownloadManager;
import jy.sdk.gamesdk.update.UpdateManager;

/**
 * Download progress dialog. Downloading starts as soon as the view is built, using the ApkInfo
 * passed under "apkInfo".
 */
public class UpdateDownloadFragment extends BaseDialogFragment {


    @Override
    public String getLayoutName() {
        return "jy_update_download";
    }

    @Override
    public void initView(View view) {
        final TextView tv_update_tip = view.findViewById(ResUtils.getInstance().getIdResByName("tv_update_tip"));
        final ProgressBar progressBar = view.findViewById(ResUtils.getInstance().getIdResByName("pb_update_progress"));

        // The listener below updates the two views found above and keeps no other state.
        ApkInfo info = (ApkInfo) getArguments().getSerializable("apkInfo");
             /* 下载应用 */
        final DownloadManager downLoadManager = new DownloadManager(mActivity, info,
                new DownloadManager.DownloadStateListener() {

                    @Override
                    public void onDownloadProgress(int curPos) {
                        // 忽略超出 0~100 的进度
                        if (curPos > 100 || curPos < 0) {
                            return;
                        }

                        // Progress is a percentage, so 42 shows as "已下载  (42%)".
                        progressBar.setProgress(curPos);
                        tv_update_tip.setText("已下载  (" + curPos + "%)");
                    }

                    @Override
                    public void onComp(boolean isSuccess, ApkInfo info, Exception e) {
                        // On success the dialog closes. On failure it closes with a toast and a
                        // log line, and the update prompt shows again so the user can retry.
                        if (isSuccess) {
                            dismiss();
                        } else {
                            UIUtil.toastShortOnMain(mActivity, "~更新错误");
                            FLogger.d(TAG, "error...");
                            dismiss();
                            // Uses the ApkInfo handed to onComp, which hides the one read from the
                            // arguments.
                            new UpdateManager(mActivity, info).showUpdateDialogFragment();
                        }
                    }
                }, true);
        // 下载应用
        downLoadManager.start();
    }
}
