/*
 * Template for a channel. Each public, game-facing call forwards its arguments unchanged to a
 * matching protected abstract hook, and only init does work of its own. init must come first: it
 * stores the application context that ResUtils and the three id getters read, and until then those
 * getters see a null context.
 */
package jy.sdk.common.abs;

import android.app.Activity;
import android.content.Context;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.abs.innercallbacks.IinitListener;
import jy.sdk.common.abs.innercallbacks.IloginStateListener;
import jy.sdk.common.abs.innercallbacks.IpayListener;
import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * 渠道sdk基类：游戏调用的公开接口，转交给渠道实现
 */
public abstract class AbsChannelSdk {
    public static final String TAG = "jy_sdk";

    /**
     * init时保存的application context
     */
    protected Context context;

    public void init(Activity activity, IinitListener initListener) {
        // Stored before initChannel runs, so the hook can already use ResUtils and the getters
        // below.
        context = activity.getApplicationContext();
        ResUtils.init(context);
        initChannel(activity, initListener);
    }

    public void login(Activity activity, IloginStateListener loginStateListener) {
        loginChannel(activity, loginStateListener);
    }

    public void logout(Activity activity, boolean isRelogin) {
        logoutChannel(activity, isRelogin);
    }

    public void submitData(Activity activity, JyUserExtraData jyUserExtraData) {
        submitChannelData(activity, jyUserExtraData);
    }

    public void pay(Activity activity, JyPayParams params, IpayListener payListener) {
        payChannel(activity, params, payListener);
    }

    public boolean exit(Activity activity, IDialogListener dialogListener) {
        // Returns whatever exitChannel returns; what the flag means is up to the subclass.
        return exitChannel(activity, dialogListener);
    }

    protected abstract void initChannel(Activity activity, IinitListener initListener);

    protected abstract void loginChannel(Activity activity, IloginStateListener loginStateListener);

    protected abstract void logoutChannel(Activity activity, boolean isRelogin);

    protected abstract void submitChannelData(Activity activity, JyUserExtraData jyUserExtraData);

    protected abstract void payChannel(Activity activity, JyPayParams params, IpayListener payListener);

    protected abstract boolean exitChannel(Activity activity, IDialogListener dialogListener);

    /**
     * 游戏的appId：manifest meta-data jy_app_id
     */
    public String getJy_AppId() {
        // A missing or non-numeric jy_app_id reads as 0, so this returns "0"; a value of 42
        // returns "42".
        return ManifestUtil.getMetaInt(context, "jy_app_id") + "";
    }

    /**
     * 渠道号
     */
    public String getJy_channelId() {
        // A custom channel set through INFChannel.setCustomChannel takes priority over the
        // manifest's jy_channel.
        return INFChannel.getChannel(context);
    }

    /**
     * 子渠道号：manifest meta-data jy_sub_channel，没有时为""
     */
    public String getJy_subChannelId() {
        return INFChannel.getOtherInfo(context);
    }
}
