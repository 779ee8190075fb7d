/*
 * Runs the exit dialog: initView wires clicks for the close, ad, gift, introduction and exit views
 * and fills the logo and title from InitInfo, and initData then asks the server for an ad icon and
 * jump link. onClick routes each click by resource id looked up by name. The ad, gift and
 * introduction views open AccountActivity with a buoy-center URL when a user is logged in. The
 * exit view notifies the listener, then calls GameService.onCpDestroy.
 */
package jy.sdk.gamesdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.JyImageUtil;

import org.json.JSONObject;

/**
 * @describe 退出游戏对话框, 如果需要SDK退出游戏时显示自己的退出框, 则可以通过修改这里
 */

public class ExitDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Optional; when it is unset, the exit button still calls GameService.onCpDestroy without a
     * clickConfirm callback.
     */
    private IDialogListener iDialogListener;
    private ImageView iv_ad;
    /**
     * Stays null until the sdkExit response succeeds and carries a data object, so ad clicks made
     * before then return early.
     */
    private String jumpLink;

    public ExitDialogFragment() {
    }

    @Override
    public String getLayoutName() {
        return "jy_exit_dialog";
    }


    /**
     * 设置监听接口, 用的回调
     */
    public void setDialogListener(IDialogListener iDialogListener) {
        this.iDialogListener = iDialogListener;
    }


    @Override
    public void initView(View view) {
        view.findViewById(ResUtils.getInstance().getIdResByName("iv_close")).setOnClickListener(this);

        View logo = view.findViewById(ResUtils.getInstance().getIdResByName("iv_exit_logo"));
        // The logo shows whatever URL the init step stored in InitInfo.logoUrl.
        JyImageUtil.build(mActivity).bindBitmap(InitInfo.logoUrl, (ImageView) logo, null);

        // Kept as a field because the callback in initData binds the server's ad icon into it
        // later, so it must be assigned before that callback runs.
        iv_ad = view.findViewById(ResUtils.getInstance().getIdResByName("iv_ad"));
        iv_ad.setOnClickListener(this);

        view.findViewById(ResUtils.getInstance().getIdResByName("tv_gift")).setOnClickListener(this);
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_introduction")).setOnClickListener(this);
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_exit")).setOnClickListener(this);

        TextView titleView = view.findViewById(ResUtils.getInstance().getIdResByName("tv_exit_title"));
        titleView.setText(InitInfo.sdkTopicName + "游戏中心");
    }

    @Override
    protected void initData() {
        ApiClient.getInstance().sdkExit(mActivity.getApplicationContext(), new IApiCallBack() {
            @Override
            public void onFinish(JSONObject result) {
                // Any status other than YHPRO_00, or a missing data object, leaves the ad image
                // unset and jumpLink null.
                if (!"YHPRO_00".equals(result.optString("status"))) {
                    return;
                }

                JSONObject jsonObject = result.optJSONObject("data");
                if (jsonObject == null) {
                    return;
                }

                String icon_url = jsonObject.optString("icon_cdn_url");
                JyImageUtil.build(mActivity).bindBitmap(icon_url, iv_ad, null);
                // optString returns an empty string when jump_link is absent, and onClick treats
                // that the same as null.
                jumpLink = jsonObject.optString("jump_link");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch compares against an id resolved at click time through ResUtils, so the chain
        // of ifs is used rather than a switch.
        int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("iv_close")) {
            dismiss();
        }

        else if (id == ResUtils.getInstance().getIdResByName("iv_ad")) {
            if (TextUtils.isEmpty(jumpLink)) {
                return;
            }
            // The ad needs a jump link first and then a logged-in user; without a user it only
            // shows a toast and leaves the dialog open.
            if(GameService.currentUser == null){
                UIUtil.toastShortOnMain(mActivity, "请先登录");
                return;
            }
            //6-游戏退出页
            AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity, 6, jumpLink));
            dismiss();

        }

        else if (id == ResUtils.getInstance().getIdResByName("tv_gift")) {
            if(GameService.currentUser == null){
                return;
            }

            if(GameService.currentUser == null){
                UIUtil.toastShortOnMain(mActivity, "请先登录");
                return;
            }

            // Page code 1 with no link, unlike the ad branch, which passes code 6 and the server's
            // jumpLink.
            AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity, 1, null));
            dismiss();

        }

        else if (id == ResUtils.getInstance().getIdResByName("tv_introduction")) {
            if(GameService.currentUser == null){
                return;
            }

            if(GameService.currentUser == null){
                UIUtil.toastShortOnMain(mActivity, "请先登录");
                return;
            }

            // Same flow as the gift branch but with page code 5.
            AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity, 5, null));
            dismiss();

        }

        else if (id == ResUtils.getInstance().getIdResByName("tv_exit")) {
            // The listener runs before onCpDestroy, so the caller sees the confirm before the game
            // is torn down; this branch does not call dismiss().
            if (iDialogListener != null) {
                iDialogListener.clickConfirm();
            }
            GameService.onCpDestroy(mActivity);
        }
    }
}
