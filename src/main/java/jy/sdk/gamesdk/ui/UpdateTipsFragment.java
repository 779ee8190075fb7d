/*
 * Update prompt dialog that shows info.upTrip. The update button either opens
 * UpdateDownloadFragment or starts the install directly, and then closes this prompt.
 */
package jy.sdk.gamesdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.gamesdk.update.ApkInfo;
import jy.sdk.gamesdk.update.InstallUtil;
import jy.sdk.gamesdk.update.UpdateManager;

/**
 * Update prompt. Expects a Serializable ApkInfo under "apkInfo" in the arguments.
 */
public class UpdateTipsFragment extends BaseDialogFragment{

    @Override
    public String getLayoutName() {
        return "jy_update_tips";
    }
    @Override
    public void initView(View view) {
        TextView tv_update_tip = view.findViewById(ResUtils.getInstance().getIdResByName("tv_update_tip"));
        TextView tv_update_now = view.findViewById(ResUtils.getInstance().getIdResByName("tv_update_now"));
        final ApkInfo info = (ApkInfo) getArguments().getSerializable("apkInfo");
        tv_update_tip.setText(info.upTrip);
        tv_update_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查本地安装包，决定下载或直接安装
                if(UpdateManager.checkLocalFile(mActivity,info)) {
                    // When checkLocalFile returns true, the ApkInfo is handed to a non-cancelable
                    // download dialog. Otherwise the installer is called at once. Either way this
                    // prompt closes.
                    UpdateDownloadFragment frg = new UpdateDownloadFragment();
                    Bundle bund = new Bundle();
                    bund.putSerializable("apkInfo", info);
                    frg.setArguments(bund);
                    // Non-cancelable, so the back key and taps outside cannot close it during the
                    // download.
                    frg.setCancelable(false);
                    // Shown while this fragment is still attached, because getFragmentManager is
                    // called before dismiss; it is shown under the tag "UpdateTipsFragment".
                    frg.show(getFragmentManager(), "UpdateTipsFragment");
                    dismiss();
                }else {
                    // 调用系统安装程序去安装
                    InstallUtil.callInstall(mActivity, info);
                    dismiss();
                }
            }
        });
    }
}
