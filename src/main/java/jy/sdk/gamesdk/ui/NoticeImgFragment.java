/*
 * Shows an image notice in a dialog sized to 85% of the screen. The "notice" argument supplies the
 * image source and the jump target. Tapping the image opens the account page and then closes the
 * dialog, while the close button only closes it.
 */
package jy.sdk.gamesdk.ui;

import android.view.View;
import android.widget.ImageView;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.NoticeManager;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.Notice;
import jy.sdk.gamesdk.utils.JyImageUtil;

/**
 * 图片公告, 参数notice
 */
public class NoticeImgFragment extends BaseDialogFragment implements View.OnClickListener {

    private Notice notice;

    @Override
    public String getLayoutName() {
        return "jy_notice_img";
    }

    @Override
    public void initView(View view) {
        notice = (Notice) getArguments().getSerializable("notice");
        ImageView iv_notice_img = view.findViewById(ResUtils.getInstance().getIdResByName("iv_notice_img"));
        iv_notice_img.setOnClickListener(this);
        // notice.content is passed to JyImageUtil as the image source.
        JyImageUtil.build(mActivity).bindBitmap(notice.content, iv_notice_img, null);
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_close")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("iv_notice_img")) {
            // When jumpAction is 0, tapping the image does nothing.
            if (notice.jumpAction != 0) {
                //6-公告跳转
                AccountActivity.showAccountActivity(mActivity,
                        ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity, 6, notice.jumpUrl));
                // The server is notified after the account page has been started and before the
                // dialog closes.
                NoticeManager.notifyServer(mActivity, notice);
                dismiss();
            }
        } else if (id == ResUtils.getInstance().getIdResByName("tv_close")) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Uses 85% of each dimension, so a 1080x1920 screen gives 918x1632.
            getDialog().getWindow().setLayout((int) (UIUtil.getScreenWidth(mActivity) * 0.85),
                    (int) (UIUtil.getScreenHeight(mActivity) * 0.85));
        }
    }
}
