/*
 * Adapts a channel SDK to the AbsChannelSdk hooks: init, login, logout, data submission, payment
 * and exit each go to the SdkApi singleton, and its callbacks are passed on to the inner
 * listeners. If the installed APK has an entry named "META-INF/jytoutiao…" that splits into four
 * parts on "_", AppLog reporting is also switched on. In that case onCreate parses the entry, and
 * initJYSDK initialises AppLog and resolves a channel through HumeSDK before it calls
 * SdkApi.initSdk. Login, register, role, level and purchase events are then copied to
 * GameReportHelper. The startToutiao flag is set only in onCreate and gates every AppLog call.
 * Payments that end in a query state are polled through a Handler every 1500 ms until a final
 * status arrives or the count reaches InitInfo.querySum.
 */
package jy.sdk.channel.jy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jy.sdk.common.abs.AbsChannelSdk;
import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.abs.innercallbacks.IinitListener;
import jy.sdk.common.abs.innercallbacks.IloginStateListener;
import jy.sdk.common.abs.innercallbacks.IpayListener;
import jy.sdk.common.components.IwelcomeActivityProxy;
import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.PermissionUtils;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.ISdkApi;
import jy.sdk.gamesdk.SdkApi;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.shell.callback.IActivityCallback;
import jy.sdk.shell.callback.IApplication;
import jy.sdk.shell.callback.ICommonCallBack;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONObject;

/**
 * sdk渠道包
 */
public class Jy extends AbsChannelSdk implements IActivityCallback, IApplication,IwelcomeActivityProxy {
    /**
     * True only after checkIsOpenTouTiao has parsed a valid four-part parameter; every AppLog and
     * GameReportHelper branch below checks it first.
     */
    boolean startToutiao = false;
    /**
     * Set after AppLog.init so that a second call to initToutiao returns early instead of
     * initialising AppLog again.
     */
    boolean isInitToutiao = false;
    /**
     * Makes sure the channel lookup in getChannelByTouTiao starts at most once, even if
     * initToutiao is reached again.
     */
    boolean setToutiaoChannelInfo = false;
    /**
     * Volatile so the write made inside the ApiClient callback is visible to the waiting loop in
     * getChannelByTouTiao; it is never reset once true.
     */
    volatile boolean setToutiaoStartInit = false;
    /**
     * These three fields hold the second, third and fourth "_" parts of the parameter. Channel and
     * app id go into InitConfig, and app id and name go into the channel lookup request.
     */
    private String toutiaoAppName;
    private String toutiaoChannel;
    private String toutiaoAppId;
    /**
     * Request code passed to PermissionUtils.requestPermissions; onRequestPermissionsResult does
     * not compare it.
     */
    private int permissionCode = 123;
    /**
     * When true, checkIsOpenTouTiao uses a fixed parameter instead of scanning the APK, and
     * initToutiao attaches a logger to AppLog.
     */
    private boolean isTestMode = false;

    /**
     * These three getters only delegate to the superclass; getChannelByTouTiao sends their values
     * as appId, channel and subChannel.
     */
    @Override
    public String getJy_channelId() {
        return super.getJy_channelId();
    }

    @Override
    public String getJy_AppId() {
        return super.getJy_AppId();
    }

    @Override
    public String getJy_subChannelId() {
        return super.getJy_subChannelId();
    }

    /**
     * Built in initChannel but used in initJYSDK, which may run later from
     * onRequestPermissionsResult, so the listener has to outlive the initChannel call.
     */
    private ISdkApi.IJyInitListener iJyInitListener;


    @Override
    protected void initChannel(final Activity activity, final IinitListener initListener) {

        // Logs the value returned by getChannelVersion, so a subclass override shows up here.
        Log.i(TAG, "SDK版本：" + getChannelVersion());


        iJyInitListener = new ISdkApi.IJyInitListener() {
            @Override
            public void initSuc(Map<String, String> param) {
                Log.i(TAG, "初始化成功");
                initListener.initSuc(param);
            }

            @Override
            public void initFailed(String reason) {
                // On failure the caller is told first, and then the reason and the package name
                // are uploaded through ApiClient.sdkDataUpload.
                Log.w(TAG, "初始化失败");
                initListener.initFailed(reason);

                //初始化日志上传
                ApiClient.getInstance().sdkDataUpload(activity.getApplicationContext(), new DataInfo(2, 1, reason, activity.getPackageName()));

            }
        };


        //权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above READ_PHONE_STATE is a runtime permission, so initialisation
            // depends on its state: if granted, init now; if a request is issued, wait for the
            // callback; if the request cannot be issued, init anyway.
            String[] requestPermissons = {Manifest.permission.READ_PHONE_STATE};
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "已经获得READ_PHONE_STATE成功");
                initJYSDK(activity);
            } else {
                // A true result means the dialog was shown. onRequestPermissionsResult then calls
                // initJYSDK whether the user allows or denies.
                if (PermissionUtils.requestPermissions(activity, requestPermissons, permissionCode)) {
                    //申请已发出，等待权限回调
                    Log.i(TAG, "申请READ_PHONE_STATE成功，不确定结果，等待权限回调通知");
                } else {
                    Log.w(TAG, "申请READ_PHONE_STATE失败，不确定结果");
                    //申请失败时直接初始化
                    initJYSDK(activity);
                }
            }

        } else {
            // Below API 23 permissions are granted at install time, so initialisation goes ahead
            // directly.
            initJYSDK(activity);
        }


    }


    /**
     * Guards initJYSDK so that only the first of its callers (the direct path in initChannel or
     * the permission callback) initialises anything.
     */
    private boolean isInitJYSDK = false;

    /**
     * 初始化尖云
     */
    private void initJYSDK(Activity activity) {
        // Order matters here. AppLog is initialised and the channel lookup finished first. The
        // loop then waits for an identifier, and setTTOtherInfo stores the identifiers in
        // INFChannel. Only after all of that is SdkApi.initSdk called.
        if (isInitJYSDK) {
            return;
        }
        isInitJYSDK = true;
        if (startToutiao) {
            initToutiao(activity);

            /**
             * 等待头条初始化成功后再读取头条相关的字段
             */

            while (true) {
                // The empty branch keeps the calling thread spinning. The loop exits only once at
                // least one of ssid, did or iid is non-empty; it does not matter which.
                if (TextUtils.isEmpty(AppLog.getSsid()) && TextUtils.isEmpty(AppLog.getDid()) && TextUtils.isEmpty(AppLog.getIid())) {

                } else {
                    break;
                }
            }

            setTTOtherInfo();
        }

        SdkApi.getInstance().initSdk(activity, iJyInitListener);

    }


    /**
     * 通过头条 初始化时 获取渠道信息
     */
    private void getChannelByTouTiao(Activity activity) {

        //如果已经有了自定义渠道了,那么就不需要再获取头条渠道了
        if (!TextUtils.isEmpty(INFChannel.getCustomChannel())) {
            // A custom channel already in INFChannel takes priority, so no request is sent and the
            // loop below is never entered.
            return;
        }


        // HumeSDK.getChannel reads the sub-package channel for this APK. An empty result skips the
        // conversion and leaves INFChannel unchanged.
        String tt = HumeSDK.getChannel(activity);
        if (!TextUtils.isEmpty(tt)) {

            Log.i(TAG, "获取到的头条分包渠道号：" + tt);

            // The request pairs the platform channel with this SDK's app, channel and sub-channel
            // ids and the app id and name parsed in checkIsOpenTouTiao.
            Map<String, String> param = new HashMap<String, String>();
            param.put("platformChannel", tt);
            param.put("platformName", "toutiao");
            param.put("appId", getJy_AppId());
            param.put("channel", getJy_channelId());
            param.put("subChannel", getJy_subChannelId());
            param.put("platformAppId", toutiaoAppId);
            param.put("platformAppName", toutiaoAppName);

            try {
                // The flag is set after the try/catch inside onFinish, so a response that fails to
                // parse still releases the wait below. The outer catch covers a commonHttp call
                // that throws before any callback.
                ApiClient.getInstance().commonHttp(activity, ApiConstants.getChannelByOtherPlatformUrl(), param, new IApiCallBack() {
                    @Override
                    public void onFinish(JSONObject jsResult) {

                        try {
                            Log.i(TAG, "第三方渠道号转换平台渠道号,tt:" + jsResult);
                            String status = jsResult.getString("status");
                            String msg = jsResult.getString("msg");
                            // Status is compared as the string "0". On that status, msg holds the
                            // platform channel and becomes the custom channel, which also makes
                            // later calls return at the top of this method.
                            if (status.equals("0")) {
                                INFChannel.setCustomChannel(msg);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "第三方渠道号转换平台渠道号异常,tt:" + tt, e);
                        }
                        setToutiaoStartInit = true;
                    }
                });
            } catch (Exception e) {
                setToutiaoStartInit = true;
            }

            // Blocks until setToutiaoStartInit is true. As a result, initToutiao, and so
            // initJYSDK, only continues after the conversion request has finished one way or the
            // other.
            while (true) {
                if (!setToutiaoStartInit) {

                } else {
                    break;
                }
            }



        } else {
            Log.i(TAG, "无需转换头条分包渠道号");
        }


    }



    /*初始化选项之头条其他的初始化信息*/
    private void setTTOtherInfo() {

        // Also reached only from initJYSDK after the wait on ssid, did and iid, so at least one of
        // those three values is present.
        if (!startToutiao) {
            return;
        }


        String ttSsid = AppLog.getSsid();
        String ttDid = AppLog.getDid();
        String ttIid = AppLog.getIid();
        String ttAid = AppLog.getAid();
        String abSdkVersion = AppLog.getAbSdkVersion();
        String clientUdid = AppLog.getClientUdid();
        String openUdid = AppLog.getOpenUdid();
        String udid = AppLog.getUdid();
        String userId = AppLog.getUserID();
        String userUniqueId = AppLog.getUserUniqueID();

        // The ten AppLog values are serialised as one JSON string for
        // INFChannel.setOtherSubServerInfo. If building the JSON throws, nothing is stored and the
        // error is swallowed.
        try {

            JSONObject jsonS = new JSONObject();
            jsonS.put("ssid", ttSsid);
            jsonS.put("did", ttDid);
            jsonS.put("iid", ttIid);
            jsonS.put("aid", ttAid);
            jsonS.put("abSdkVersion", abSdkVersion);
            jsonS.put("clientUdid", clientUdid);
            jsonS.put("openUdid", openUdid);
            jsonS.put("udid", udid);
            jsonS.put("userId", userId);
            jsonS.put("userUniqueId", userUniqueId);

            INFChannel.setOtherSubServerInfo(jsonS.toString());

            Log.i(TAG, "获取到的头条对账参数：" + jsonS.toString());

        } catch (Exception e) {

        }


    }


    @Override
    protected void loginChannel(final Activity activity, final IloginStateListener loginStateListener) {

        // Wraps the inner login listener. Each SdkApi login callback is passed on first, and the
        // AppLog side effects run after it.
        SdkApi.getInstance().login(activity, new ISdkApi.IJyLoginListener() {
            @Override
            public void onLoginSuc(String user) {
                // The SdkApi user string is passed as "sid", "userId" is left empty, and null is
                // passed as the second argument.
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("sid", user);
                param.put("userId", "");
                loginStateListener.onLoginSuc(param, null);

                //上传登录日志
                ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(3, 10, "", activity.getPackageName()));


                // The login upload to ApiClient happens for every successful login; the
                // GameReportHelper login event only when reporting is on.
                if (startToutiao) {
                    Log.i(TAG, "头条登录事件");
                    GameReportHelper.onEventLogin("loginSucc", true);
                }

            }

            @Override
            public void onLoginFailed(String failed) {
                loginStateListener.onLoginFailed(failed);
            }

            @Override
            public void onLogout(boolean tologinUI) {
                loginStateListener.onLogout(tologinUI);

                //退出登陆时，清除头条上的用户ID
                if (startToutiao) {
                    Log.i(TAG, "头条登出事件，清除头条用户ID设置");
                    // Clears the unique user id previously given to AppLog, after the outer
                    // listener has already been told of the logout.
                    AppLog.setUserUniqueID(null);
                }


            }

            @Override
            public void onReg(String regType) {
                /**
                 * 注册类型:
                 * fast 快速注册
                 * phone 手机号注册
                 * account 帐号注册
                 * 游戏中心App
                 */


                Log.d(TAG,"注册类型:"+regType);

                //注册方式赋值
                String eventName = "otherReg";
                String eventDesc = "其它，注册Type-" + regType;
                // Maps the register type to an event name, for example "phone" becomes "phoneReg".
                // An unlisted type such as "email" keeps "otherReg" with the description
                // "其它，注册Type-email".
                switch (regType) {
                    case "fast":
                        eventName = "fastReg";
                        eventDesc = "快速注册";
                        break;
                    case "phone":
                        eventName = "phoneReg";
                        eventDesc = "手机号注册";
                        break;
                    case "account":
                        eventName = "accountReg";
                        eventDesc = "帐号注册";
                        break;
                    case "游戏中心App":
                        eventName = "appTokenReg";
                        eventDesc = "appToken";
                        break;
                }

                if (startToutiao) {
                    Log.i(TAG, "头条注册事件：" + eventDesc);
                    GameReportHelper.onEventRegister(eventName, true);
                }


            }
        });

    }


    @Override
    protected void logoutChannel(Activity activity, boolean isRelogin) {

        SdkApi.getInstance().logout(activity, isRelogin);
    }

    @Override
    protected void submitChannelData(Activity activity, JyUserExtraData jyUserExtraData) {

        //根据数据类型上报头条角色事件

        if (jyUserExtraData.getDataType() == 2 || jyUserExtraData.getDataType() == 3) {

            if (startToutiao) {
                Log.i(TAG, "头条创建角色事件");
                GameReportHelper.onEventCreateGameRole(jyUserExtraData.getRoleName());

                JSONObject roleInfo = new JSONObject();
                try {
                    roleInfo.put("roleName", jyUserExtraData.getRoleName());
                    roleInfo.put("roleId", jyUserExtraData.getRoleId());
                    // serverId is concatenated with "" so the JSON field is always a string.
                    roleInfo.put("serverId", jyUserExtraData.getServerId() + "");
                    roleInfo.put("serverName", jyUserExtraData.getServerName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppLog.onEventV3("roleInfo", roleInfo);
            }


        } else if (jyUserExtraData.getDataType() == 4) {

            if (startToutiao) {
                Log.i(TAG, "头条角色升级事件");
                GameReportHelper.onEventUpdateLevel(jyUserExtraData.getRoleLevel());
            }


        }


        if (startToutiao) {
            Log.i(TAG, "用户ID(2)：" + jyUserExtraData.getJyUid());
        }


        // Every submission reaches SdkApi, whatever its type and whether reporting is on; the
        // AppLog calls above happen first.
        SdkApi.getInstance().submitData(activity, jyUserExtraData);

    }

    @Override
    protected void payChannel(final Activity activity, final JyPayParams params, final IpayListener payListener) {
        SdkApi.getInstance().pay(activity, params, new ISdkApi.IJyPayListener() {
            @Override
            public void onPaySuc(String msg) {
                payListener.onPaySuc(msg);
            }

            @Override
            public void onPayFail(String msg) {
                payListener.onPayFail(msg);
            }

            @Override
            public void onPayQuery(String orderId, String payType) {
                // A pending payment is not resolved here. Its params, listener, order id and pay
                // type are wrapped in a new PayQuery with querySum 0, and the first status query
                // is scheduled 1500 ms later.
                Message message = new Message();
                message.what = QUERY;
                message.obj = new PayQuery(params, payListener, orderId, payType);
                mHandler.sendMessageDelayed(message, 1500);


            }
        });
    }

    /**
     * Carries one payment's state across repeated QUERY messages; querySum counts how many status
     * queries have been sent for it.
     */
    class PayQuery {
        public JyPayParams params;
        public IpayListener payListener;
        public String orderId;
        public String payType;
        public int querySum;

        public PayQuery(JyPayParams params, IpayListener payListener, String orderId, String payType) {
            this.params = params;
            this.payListener = payListener;
            this.orderId = orderId;
            this.payType = payType;
        }
    }

    /**
     * Message code shared by onPayQuery and the handler for scheduling payment status queries.
     */
    private static final int QUERY = 0x0111;

    /**
     * A Handler built with no arguments is bound to the Looper of the thread that creates this
     * object, so queued queries start from that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY:
                    final PayQuery payQuery = (PayQuery) msg.obj;
                    // Incremented before each request, so after the request is sent querySum
                    // equals the number of queries made so far.
                    payQuery.querySum++;
                    ApiClient.getInstance().sdkPayQuery(GameService.context, payQuery.orderId, new IApiCallBack() {
                        @Override
                        public void onFinish(JSONObject result) {
                            String status = result.optString("status");

                            // "PYM_SCS_00" ends polling as success and "PYM_SCS_01" as failure;
                            // "PYM_SCS_02" retries until the limit. Any other status ends polling
                            // without calling the listener.
                            if ("PYM_SCS_00".equals(status)) {
                                payQuery.payListener.onPaySuc("");

                                if (startToutiao) {
                                    Log.i(TAG, "头条支付事件：成功");
                                    // The purchase event takes the order message, product name, id
                                    // and count, the pay type, "CNY", a success flag, and
                                    // getTotalPrice() divided by 100.
                                    GameReportHelper.onEventPurchase(payQuery.params.getJyOrder().getMsg(), payQuery.params.getProductName(), payQuery.params.getProductId(), payQuery.params.getBuyNum(), payQuery.payType, "CNY", true, payQuery.params.getTotalPrice() / 100);
                                }


                            } else if ("PYM_SCS_01".equals(status)) {
                                payQuery.payListener.onPayFail("");

                                if (startToutiao) {
                                    Log.i(TAG, "头条支付事件：失败(PYM_SCS_01)");
                                    GameReportHelper.onEventPurchase(payQuery.params.getJyOrder().getMsg(), payQuery.params.getProductName(), payQuery.params.getProductId(), payQuery.params.getBuyNum(), payQuery.payType, "CNY", false, payQuery.params.getTotalPrice() / 100);
                                }


                            } else if ("PYM_SCS_02".equals(status)) {
                                    // Example: if InitInfo.querySum is 3, the first and second
                                    // "PYM_SCS_02" replies (querySum 1 and 2) reschedule, and the
                                    // third (3 >= 3) reports failure.
                                    if (payQuery.querySum >= InitInfo.querySum) {
                                        Log.w(TAG, "stop query querySum:" + payQuery.querySum);
                                        payQuery.payListener.onPayFail("");

                                        if (startToutiao) {
                                            Log.i(TAG, "头条支付事件：失败(PYM_SCS_02)");
                                            GameReportHelper.onEventPurchase(payQuery.params.getJyOrder().getMsg(), payQuery.params.getProductName(), payQuery.params.getProductId(), payQuery.params.getBuyNum(), payQuery.payType, "CNY", false, payQuery.params.getTotalPrice() / 100);
                                        }


                                    } else {
                                        //继续查询
                                        Message message = new Message();
                                        message.what = QUERY;
                                        message.obj = payQuery;
                                        // The same PayQuery is re-sent, so its querySum keeps
                                        // counting across retries instead of starting again at
                                        // zero.
                                        mHandler.sendMessageDelayed(message, 1500);
                                    }
                            }
                        }
                    });


                    break;
                default:
                    break;

            }
        }
    };


    @Override
    protected boolean exitChannel(Activity activity, final IDialogListener dialogListener) {
        // Exit handling, dialog included, is left entirely to SdkApi, which receives the dialog
        // listener directly.
        SdkApi.getInstance().exit(activity, dialogListener);
        return true;
    }

    @Override
    public void onCreate(Application application) {

        // Must run first: it fixes startToutiao and the three parsed fields, which initChannel,
        // the lifecycle hooks and the welcome proxy later read.
        checkIsOpenTouTiao(application);

        //Application代理
        SdkApi.getInstance().initInApplication(application);
    }

    @Override
    public void onAttachBaseContext(Application application, Context context) {

    }

    @Override
    public void onConfigurationChanged(Application application, Configuration configuration) {

    }

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Forwards to SdkApi, then to AppLog when reporting is on; onPause below mirrors this.
        Log.d("jy_sdk", "onResume");
        SdkApi.getInstance().onResume(activity);

        if (startToutiao) {
            Log.i(TAG, "头条onResume事件");
            AppLog.onResume(activity);
        }

    }

    @Override
    public void onPause(Activity activity) {
        Log.d("jy_sdk", "onPause");
        SdkApi.getInstance().onPause(activity);


        if (startToutiao) {
            Log.i(TAG, "头条onPause事件");
            AppLog.onPause(activity);
        }

    }

    @Override
    public void onDestroy(Activity activity) {
        // Only SdkApi is told; AppLog receives no destroy call.
        SdkApi.getInstance().onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The result is read again through checkSelfPermission rather than from grantResults.
        // initJYSDK runs whether or not the permission was granted, and its isInitJYSDK guard
        // stops a second initialisation.
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "已经获得READ_PHONE_STATE成功，用户同意");
        } else {
            Log.w(TAG, "未获得READ_PHONE_STATE，用户不同意");
        }
        initJYSDK(activity);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    /**
     * 是否进行头条上报
     */
    private void checkIsOpenTouTiao(Application application) {

        String param = null;
        // The parameter has the form prefix_appName_channel_appId. For example, the test value
        // splits into ["jytoutiao", "demo", "10003", "APPID"], giving the name "demo", the channel
        // "10003" and the app id "APPID".
        if (isTestMode) {

            param = "jytoutiao_demo_10003_APPID";

        } else {
            param = getMetaParam(application, "META-INF/jytoutiao");
        }


        // getMetaParam returns "" when nothing matches, so an APK without the entry leaves
        // reporting off.
        if (TextUtils.isEmpty(param)) {
            Log.i(TAG, "未开启头条SDK上报");
            startToutiao = false;
            return;
        } else {

            try {
                Log.i(TAG, "开启头条SDK上报:" + param);
                String[] tt = param.split("_");
                // Any count other than four disables reporting. For example, an app name
                // containing "_" yields five parts and fails this check.
                if (tt.length == 4) {
                    toutiaoAppName = tt[1];
                    toutiaoChannel = tt[2];
                    toutiaoAppId = tt[3];
                } else {
                    Log.e(TAG, "开启头条SDK上报，但是参数错误：" + param);
                    startToutiao = false;
                    return;
                }
                Log.i(TAG, toutiaoAppName + "_" + toutiaoChannel + "_" + toutiaoAppId);
                startToutiao = true;
            } catch (Exception e) {
                e.printStackTrace();
                startToutiao = false;
            }

        }


    }

    /**
     * Opens the installed APK at sourceDir as a zip and scans its entries. It returns the name of
     * the last entry that starts with param, or "" if none matches or reading fails; the zip is
     * closed in finally.
     */
    String getMetaParam(Context context, String param) {
        String tempParam = "";

        ApplicationInfo appInfo = context.getApplicationInfo();

        String sourceDir = appInfo.sourceDir;
        ZipFile zipfile = null;
        try {

            zipfile = new ZipFile(sourceDir);

            for (Enumeration entries = zipfile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // Scanning stops at the first entry whose name contains "../", keeping whatever
                // match was found before it.
                if (entryName.contains("../")) {
                    break;
                }
                if (entryName.startsWith(param)) {
                    tempParam = entryName;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tempParam;


    }

    /**
     * 初始化头条SDK
     */
    private void initToutiao(Activity activity) {
        // Called only from initJYSDK. The startToutiao check repeats the caller's and
        // isInitToutiao stops a second AppLog.init.
        if (!startToutiao) {
            Log.i(TAG, "未开启头条SDK上报");
            return;
        }


        if (isInitToutiao) {
            Log.i(TAG, "已经初始化过头条，无需再次初始化");
            return;
        }

        Log.w(TAG, "头条初始化事件");
        // The app id and channel parsed from the APK entry configure AppLog; the flags below are
        // passed unchanged on every run.
        InitConfig config = new InitConfig(toutiaoAppId, toutiaoChannel);

        config.setUriConfig(0);
        config.setEnablePlay(true);
        config.setAbEnable(true);
        config.setAutoStart(true);

        if (isTestMode) {
            // The logger only forwards AppLog messages to Log.i, and only in test mode.
            config.setLogger((msgInfo, args) -> Log.i(TAG, msgInfo, args));
        }

        AppLog.init(activity, config);

        isInitToutiao = true;

        if (!setToutiaoChannelInfo) {
            setToutiaoChannelInfo = true;

            // The channel lookup runs inside initToutiao, so initJYSDK does not reach its own wait
            // loop until getChannelByTouTiao has returned.
            getChannelByTouTiao(activity);

        }
    }


    /**
     * Protected so a subclass can report a different version in the initChannel log.
     */
    protected String getChannelVersion(){

        return "3.0.8";
    }


    /**
     * Returns a new welcome-activity lifecycle on each call. Only its pause and resume hooks act,
     * passing to AppLog when reporting is on, so the welcome screen is tracked like other
     * activities.
     */
    @Override
    public IwelcomeActivityLifeCycle getProxy() {

        return new IwelcomeActivityLifeCycle(){

            @Override
            public void onBackPressed(Activity activity) {

            }

            @Override
            public void welcomeActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void welcomeActivityOnConfigurationChanged(Activity activity, Configuration newConfiguration) {

            }

            @Override
            public void welcomeActivityOnCreate(Activity activity, ICommonCallBack callBack) {

            }

            @Override
            public void welcomeActivityOnDestroy(Activity activity) {

            }

            @Override
            public void welcomeActivityOnNewIntent(Activity activity, Intent newIntent) {

            }

            @Override
            public void welcomeActivityOnPause(Activity activity) {
                if (startToutiao) {
                    Log.i(TAG, "头条onPause事件");
                    AppLog.onPause(activity);
                }
            }

            @Override
            public void welcomeActivityOnRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

            }

            @Override
            public void welcomeActivityOnRestart(Activity activity) {

            }

            @Override
            public void welcomeActivityOnResume(Activity activity) {

                if (startToutiao) {
                    Log.i(TAG, "头条onResume事件");
                    AppLog.onResume(activity);
                }

            }

            @Override
            public void welcomeActivityOnStart(Activity activity) {

            }

            @Override
            public void welcomeActivityOnStop(Activity activity) {

            }

            @Override
            public void welcomeActivityOnWindowFocusChanged(Activity activity, boolean hasFocus) {

            }
        };
    }


}
