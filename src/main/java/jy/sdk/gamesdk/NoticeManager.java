/*
 * Shows one server notice on a game activity in the form its type selects, and reports clicks back
 * to the server. Type 1 becomes a marquee whose click can open the account center. Types 2 and 3
 * become image or H5 fragments, added by tag with the notice passed as a serializable argument.
 * Notices arrive from the init response, shown after login, and from heartbeat responses.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.Notice;
import jy.sdk.gamesdk.ui.NoticeH5Fragment;
import jy.sdk.gamesdk.ui.NoticeImgFragment;
import jy.sdk.gamesdk.widget.NoticeMarqueeView;

import org.json.JSONObject;

public class NoticeManager {

    /**
     * These match Notice.type from the server; any other type value shows nothing.
     */
    private static final int TYPE_MARQUEE = 1;
    private static final int TYPE_IMG = 2;
    private static final int TYPE_H5 = 3;

    public static void show(final Activity activity, final Notice notice) {
        if (activity == null) {
            return;
        }
        if (notice == null) {
            return;
        }
        // A notice with empty content is never shown, whatever its type.
        if (TextUtils.isEmpty(notice.content)) {
            return;
        }
        if (notice.type == TYPE_MARQUEE) {//跑马灯
            NoticeMarqueeView.show(activity, notice.content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A jumpAction of 0 makes the marquee click do nothing. Any other value opens
                    // the account center at the buoy-center URL built with type 6 and the notice's
                    // jumpUrl, removes the marquee and reports the click.
                    if (notice.jumpAction != 0) {
                        AccountActivity.showAccountActivity(activity,
                                ApiClient.getInstance().sdkGetBuoyCenterUrl(activity, 6, notice.jumpUrl));
                        NoticeMarqueeView.remove(activity);
                        notifyServer(activity, notice);
                    }
                }
            });
        } else if (notice.type == TYPE_IMG) {//图片
            // The tag lookup keeps repeated heartbeat notices from stacking a second fragment of
            // the same kind while one is still attached.
            if (activity.getFragmentManager().findFragmentByTag("NoticeImgFragment") != null) {
                FLogger.w(Global.TAG, "last NoticeImgFragment is still exist");
                return;
            }
            NoticeImgFragment noticeImgAd = new NoticeImgFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("notice", notice);
            noticeImgAd.setArguments(bundle);
            // The fragment is added by tag only, with no container view; commitAllowingStateLoss
            // lets the add go through even after the activity has saved its state.
            activity.getFragmentManager().beginTransaction().add(noticeImgAd, "NoticeImgFragment").commitAllowingStateLoss();
        } else if (notice.type == TYPE_H5) {//H5
            if (activity.getFragmentManager().findFragmentByTag("NoticeH5Fragment") != null) {
                FLogger.w(Global.TAG, "last NoticeH5Fragment is still exist");
                return;
            }
            NoticeH5Fragment noticeH5Fragment = new NoticeH5Fragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("notice", notice);
            noticeH5Fragment.setArguments(bundle);
            activity.getFragmentManager().beginTransaction().add(noticeH5Fragment, "NoticeH5Fragment").commitAllowingStateLoss();
        }
    }

    /**
     * 点击通知公告,单独通知服务器
     * 展示：不通知
     * 点击：通知
     * @param context
     * @param notice
     */
    public static void notifyServer(Context context, Notice notice) {
        // The server reply is ignored, and the application context is passed so that the request
        // does not depend on the activity.
        ApiClient.getInstance().sdkNoticeRecord(context.getApplicationContext(), notice.type, notice.id, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject result) {
                //ignore
            }
        });
    }
}
