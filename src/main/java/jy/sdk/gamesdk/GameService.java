/*
 * Holds the SDK's process-wide session state and drives it from init to logout. getInitData reads
 * the app id and key from the manifest and sends an init request carrying an app token read from a
 * content provider. It then fills initInfo and the server URLs from the response and either
 * reports success or shows an update dialog. After login, dologinedTask shows the init notice and
 * float window, starts the heartbeat and checks real-name status. The heartbeat is a
 * self-rescheduling HT message whose request runs on a worker thread, which queues the next beat
 * and posts notice-count messages back; onCpDestroy clears those messages, the user and the unread
 * count.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;

import jy.sdk.common.abs.ComConstants;
import jy.sdk.common.api.HttpRequest;
import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.entity.Notice;
import jy.sdk.gamesdk.entity.UserInfo;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.update.ApkInfo;
import jy.sdk.gamesdk.update.UpdateManager;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.NoticeMarqueeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the Service lifecycle lives on the instance; all SDK work is in static members shared
 * across the process.
 */
public class GameService extends Service {
    /**
     * Application context saved by getInitData; the heartbeat worker uses it for base request
     * params and error uploads, so init must have run before any heartbeat fires.
     */
    public static Context context;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; a null binder means clients can only start this service.
        return null;
    }

    /**
     * Null until an init response with status YHCSH_000 arrives; getInitData then replaces it and
     * its parsers fill its fields, and startHt and the heartbeat read its ht interval from it.
     */
    public static InitInfo initInfo = null;
    /**
     * 当前已同步的用户
     * 用户同步时，自动记录到数据库中
     */
    public static UserInfo currentUser = null;

    /**
     * Records a logged-in account. It inserts the account into the user DB when the name is new,
     * and otherwise updates the stored password only when a non-empty one is given. It then makes
     * the account currentUser and saves preferences for the next launch. The remembered name and
     * password are written only when both are non-empty, so a sid-only sync keeps the previous
     * pair.
     */
    public static void syncUser(Context context, String userName, String pass, String sid, boolean autoLogin) {
        UserInfo userInfo = new UserInfo();
        userInfo.setSid(sid);
        userInfo.setUserName(userName);
        userInfo.setPassword(pass);

        if (!UserDbUtils.getInstance().queryByUsername(userName)) {//db no exist user
            FLogger.w(Global.TAG, "store the "+userName + " into db");
            UserDbUtils.getInstance().addUser(userInfo);
        } else {
            FLogger.w(Global.TAG, "should not store the "+userName);
            if (!TextUtils.isEmpty(pass)) {
                UserDbUtils.getInstance().updateUserPass(userInfo);
            }
        }
        currentUser = userInfo;
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pass)) {
            SpUtil.setString(context, "last_user_name", userName);
            SpUtil.setString(context, "last_user_pass", pass);
        }

        if (!autoLogin) {//如果不是自动登录，就需要清理sid记录
            sid = "";
            userName = "";
        }
        // With autoLogin false an empty sid and name are stored, so the next init's loadAutoUser
        // gives currentUser an empty sid.
        SpUtil.setString(context, "last_sid", sid);
        SpUtil.setString(context, "last_sid_username", userName);
        SpUtil.setBoolean(context, "auto_login_check", autoLogin);
    }

    /**
     * Must run before login because it sets context, APP_ID, APP_KEY and initInfo, which the rest
     * of the SDK reads. The listener hears initFailed on a status other than YHCSH_000 or on any
     * exception while parsing, and initSuc(null) when no usable update is offered. When the update
     * dialog is shown, neither is called from here.
     */
    public static void getInitData(final Activity activity, final ISdkApi.IJyInitListener initListener) {
        context = activity.getApplicationContext();
        // The integer meta-data is turned into a string, e.g. 1001 becomes "1001".
        Global.APP_ID = ManifestUtil.getMetaInt(activity, "jy_app_id")+"";
        Global.APP_KEY = ManifestUtil.getMetaString(activity, "jy_appkey");
        //sdk init
        ApiClient.getInstance().sdkInit(activity.getApplicationContext(), getAppToken(activity),  new IApiCallBack() {
            @Override
            public void onFinish(JSONObject result) {
                String status = result.optString("status");
                if (!"YHCSH_000".equals(status)) {//init failed
                    initListener.initFailed(status + " " + result.optString("msg"));
                    return;
                }
                try {
                    // A fresh InitInfo is made before the parsers run because each of them writes
                    // into it; a repeated init therefore drops every value from the previous one.
                    initInfo = new InitInfo();
                    JSONObject info = result.getJSONObject("data");
                    // Parsing comes before checkUpdate because checkUpdate is what reports
                    // success; a missing data object or a JSONException from the array parsers
                    // jumps to the catch and reports initFailed instead.
                    parseBuoy(info);
                    parseConfig(info);
                    parseApi(info);

                    loadAutoUser(info, activity);
                    parseNotice(activity, info);

                    checkUpdate(activity, initListener, info);

                } catch (Exception e) {
                    e.printStackTrace();
                    initListener.initFailed("初始化异常");
                }
            }

            // Stores the init notice for dologinedTask to show after login. A missing id or
            // notice_type throws here, which leaves initNotice unset without failing init; the
            // other fields fall back to opt defaults.
            private void parseNotice(Activity activity, JSONObject info) {
                JSONObject noticeInfo = info.optJSONObject("noticeInfo");
                try {
                    if (noticeInfo != null) {
                        Notice notice = new Notice();
                        notice.id = noticeInfo.getInt("id");
                        notice.type = noticeInfo.getInt("notice_type");
                        notice.jumpAction = noticeInfo.optInt("jumpAction");
                        notice.content = noticeInfo.optString("notice_content");
                        notice.jumpUrl = noticeInfo.optString("url");
                        initInfo.initNotice = notice;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // No updateInfo, or a URL that is empty or does not end in .apk, reports initSuc(null)
            // at once. Otherwise it builds an ApkInfo whose appName is the MD5 of the URL, so each
            // download URL gets its own name. The update dialog is then shown on the UI thread,
            // and success is not reported on that path here.
            private void checkUpdate(final Activity activity, final ISdkApi.IJyInitListener initListener, JSONObject info) {
                JSONObject updateInfo = info.optJSONObject("updateInfo");
                if (updateInfo == null) {
                    initListener.initSuc(null);
                    return;
                }
                String url = updateInfo.optString("updateUrl");
                if (TextUtils.isEmpty(url) || !url.endsWith(".apk")) {
                    initListener.initSuc(null);
                    return;
                }
                String upTrip = updateInfo.optString("updateTrip");
                int versionCode = updateInfo.optInt("versionCode");
                ApkInfo apkInfo = new ApkInfo();
                apkInfo.upTrip = upTrip;
                apkInfo.url = url;
                apkInfo.versionCode = versionCode;
                apkInfo.appName = MD5Provider.md5string(apkInfo.url);
                final UpdateManager updateManager = new UpdateManager(activity, apkInfo);
                // Posting through runUI puts the dialog on the activity's UI thread whatever
                // thread delivers the init callback.
                UIUtil.runUI(activity, new Runnable() {
                    @Override
                    public void run() {
                        updateManager.showUpdateDialogFragment();
                    }
                });
            }

            /**
             * 解析自动登录的账号信息
             * @param info
             * @param activity
             */
            private void loadAutoUser(JSONObject info, Activity activity) {
                // Replaces currentUser with a user holding only the sid saved by the last
                // syncUser; that sid is empty when the last sync was not an auto-login.
                UserInfo user = new UserInfo();
                String sid =SpUtil.getString(activity, "last_sid");
                user.setSid(sid);
                currentUser = user;
                // The app-token flag defaults to true. Once the server returns an empty app field
                // or decryption throws, the flag is saved as false, so later launches skip the
                // provider query in getAppToken and send an empty token.
                if (SpUtil.getBoolean(context, "use_app_token", true)) {//use token
                    String up;
                    try {
                        up = info.optString("app");
                        if (!TextUtils.isEmpty(up)) {
                            initInfo.app_token_account = EncTool.decryptPassword(up);
                        } else {
                            FLogger.w(Global.TAG, "server apptoken res empty!");
                            SpUtil.setBoolean(context, "use_app_token", false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SpUtil.setBoolean(context, "use_app_token", false);
                    }
                }
            }

            /**
             * 解析服务器域名信息
             * @param info
             * @throws JSONException
             */
            private void parseApi(JSONObject info) throws JSONException {
                // Each entry must have CODE_NAME and CODE_VALUE keys, or getString throws and init
                // fails. Entries with an empty name or value are skipped and unknown names are
                // ignored. Matched values overwrite static server URLs that later requests use.
                JSONArray apiArray = info.optJSONArray("apis");
                if (apiArray == null) {
                    return;
                }
                for (int i = 0; i < apiArray.length(); i++) {
                    JSONObject jsonObject = apiArray.getJSONObject(i);
                    String codeName = jsonObject.getString("CODE_NAME");
                    String codeValue = jsonObject.getString("CODE_VALUE");
                    if (TextUtils.isEmpty(codeName) || TextUtils.isEmpty(codeValue)) {
                        continue;
                    }
                    if (TextUtils.equals(codeName, "AUTH_SERVER_URL")) {//用户登录服务器域名
                        ApiConstants.AUTH_SERVER_URL = codeValue;
                        continue;
                    }
                    if (TextUtils.equals(codeName, "PAY_SERVER_URL")) {//用户支付服务器域名
                        ApiConstants.PAY_SERVER_URL = codeValue;
                        continue;
                    }

                    if (TextUtils.equals(codeName, "NSVipServer")) {//用户登录服务器域名
                        ComConstants.BASE_USER = codeValue;
                        continue;
                    }
                    if (TextUtils.equals(codeName, "NSPayServer")) {//用户支付服务器域名
                        ComConstants.BASE_PAY = codeValue;
                        continue;
                    }
                }
            }

            /**
             * 解析服务下发的单独非常用信息
             * @param info
             * @throws JSONException
             */
            private void parseConfig(JSONObject info) throws JSONException {
                // Unlike the other array parsers, only an empty name is skipped, so an empty value
                // is still assigned. A numeric entry whose text does not parse keeps its previous
                // value, e.g. ht "abc" leaves initInfo.ht as the new InitInfo set it.
                JSONArray configArray = info.optJSONArray("config");
                if (configArray == null) {
                    return;
                }
                for (int i = 0; i < configArray.length(); i++) {
                    JSONObject jsonObject = configArray.getJSONObject(i);
                    String codeName = jsonObject.getString("CODE_NAME");
                    String codeValue = jsonObject.getString("CODE_VALUE");
                    if (TextUtils.isEmpty(codeName)) {
                        continue;
                    }
                    if (TextUtils.equals(codeName, "kefumsg")) {//找回密码时，需要联系客服
                        initInfo.findPassTip = codeValue;
                    }
                    if (TextUtils.equals(codeName, "kefuqq")) {//客服qq群
                        initInfo.kefuQQ = codeValue;
                    }
                    if (TextUtils.equals(codeName, "sdklogo")) {//sdk logo
                        initInfo.logoUrl = codeValue;
                    }
                    if (TextUtils.equals(codeName, "ht")) {//heart ht
                        try {
                            // ht is in minutes: startHt and the heartbeat multiply it by 60000 to
                            // get milliseconds.
                            initInfo.ht = Integer.parseInt(codeValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (TextUtils.equals(codeName, "userGreement")) {//user protocol
                        initInfo.userpro = codeValue;
                    }
                    if (TextUtils.equals(codeName, "queOrdNum")) {//query num
                        try {
                            initInfo.querySum = Integer.parseInt(codeValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (TextUtils.equals(codeName, "topic")) {//box topic
                        initInfo.sdkTopicName = codeValue;
                    }
                    if (TextUtils.equals(codeName, "regHide")) {//sdk注册方式
                        try {
                            initInfo.regHide = Integer.parseInt(codeValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (TextUtils.equals(codeName, "defaultCheck")) {//悬浮球提示小红点
                        try {
                            initInfo.defaultCheck = Integer.parseInt(codeValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            /**
             * 解析悬浮球相关信息
             * @param info
             * @throws JSONException
             */
            private void parseBuoy(JSONObject info) throws JSONException {
                // Only the url and logo names are used; url is also copied into
                // ApiConstants.BUOY_CENTER so requests built from that constant get the server
                // value.
                JSONArray buoyArray = info.optJSONArray("buoy");
                if (buoyArray == null) {
                    return;
                }
                for (int i = 0; i < buoyArray.length(); i++) {
                    JSONObject jsonObject = buoyArray.getJSONObject(i);
                    String codeName = jsonObject.getString("CODE_NAME");
                    String codeValue = jsonObject.getString("CODE_VALUE");

                    if (TextUtils.isEmpty(codeName) || TextUtils.isEmpty(codeValue)) {
                        continue;
                    }

                    if (TextUtils.equals(codeName, "url")) {//uc url
                        initInfo.buoyCenterUrl = codeValue;
                        ApiConstants.BUOY_CENTER = codeValue;
                    } else if (TextUtils.equals(codeName, "logo")) {//uc icon Url
                        initInfo.buoyUrl = codeValue;
                    }
                }
            }
        });
    }

    /**
     * 是否允许使用app token自动登录，未记录时默认允许
     * 允许时从游戏中心的ContentProvider读取token
     * @param activity
     * @return
     */
    private static String getAppToken(Activity activity) {
        // When an earlier init turned the app token off, no provider query is made and the init
        // request carries an empty token.
        if (!SpUtil.getBoolean(activity, "use_app_token", true)) {
            FLogger.w(Global.TAG, "use app token? false");
            return "";
        }
        FLogger.w(Global.TAG, "use app token? true");
        String token = "";
        try {
            ContentResolver resolver = activity.getContentResolver();
            Uri uri = Uri.parse("content://com.jy.game.TokenProvider/tokenInfo");
            Cursor cursor = resolver.query(uri, null, null, null, null);
            // Only the first row's token column is read, and an empty cursor leaves the token
            // empty; any exception during the query is swallowed and an empty string is returned.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("token");
                token = cursor.getString(index);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that first
     * initializes GameService, and every message below, heartbeat ticks included, is handled
     * there. Float-window updates happen only while the float view is showing.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HT) {//心跳通知，上传用户数据
                ht();
            } else if (msg.what == NOTICE_NEW) {//公告有新
                // NOTICE_NEW differs from NOTICE_OLD only by also calling showNewsTips; both pass
                // the latest unread count to checkRedDot, while NOTICE_NONE passes -1.
                if (FloatWindowManager.hasShowFloatView()) {
                    FloatWindowManager.showNewsTips(1);
                    FloatWindowManager.checkRedDot(1, last_NoticeUnreadNum);
                }
            } else if (msg.what == NOTICE_NONE) {//无公告
                if (FloatWindowManager.hasShowFloatView()) {
                    FloatWindowManager.checkRedDot(-1);
                }
            } else if (msg.what == NOTICE_OLD) {//公告有未读
                if (FloatWindowManager.hasShowFloatView()) {
                    FloatWindowManager.checkRedDot(1, last_NoticeUnreadNum);
                }
            }
        }

        // Sends one heartbeat, and the worker queues the next. It returns without rescheduling
        // when nobody is logged in, which ends the cycle until startHt is called again. The sid is
        // captured here so the request is signed for the user who was current when the beat fired.
        private void ht() {
            //判断当前已登录
            if (currentUser == null || TextUtils.isEmpty(currentUser.getSid())) {
                FLogger.w(Global.TAG, "current is not login ht stop!");
                return;
            }

            //请求
            final String sid = currentUser.getSid();
            // HttpRequest.post returns the body directly, so the call blocks and is run on a
            // ThreadManager worker rather than on the handler's thread.
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = ApiClient.getInstance().getBaseParam(context);
                    map.put("sid", sid);
                    StringBuilder content = new StringBuilder();
                    // The sign is the MD5 of the base params in this fixed order, joined as
                    // key=value with &, then "||" and APP_KEY, e.g.
                    // appId=1&type=2&sid=s&version=v&ip=i&mac=m&imei=e||k. Changing the order or a
                    // separator changes the sign.
                    content.append("appId=").append(map.get("appId")).append("&");
                    content.append("type=").append(map.get("type")).append("&");
                    content.append("sid=").append(map.get("sid")).append("&");
                    content.append("version=").append(map.get("version")).append("&");
                    content.append("ip=").append(map.get("ip")).append("&");
                    content.append("mac=").append(map.get("mac")).append("&");
                    content.append("imei=").append(map.get("imei"));
                    content.append("||").append(Global.APP_KEY);
                    String sign = MD5Provider.md5string(content.toString());
                    map.put("sign", sign);
                    //发送请求
                    String res = HttpRequest.post(ApiConstants.getHt(), map);
                    // A response starting with httpCode is treated as a transport failure: the
                    // next beat is queued at the normal interval and this one is dropped.
                    if (res.startsWith("httpCode") ) {
                        FLogger.w(Global.TAG, "ht res empty "+res);
                        startHt();
                        return;
                    }
                    // Checked again after the request because onCpDestroy may have cleared the
                    // user while the call was in flight; returning here keeps the worker from
                    // rescheduling a cycle that teardown ended.
                    if (currentUser == null || TextUtils.isEmpty(currentUser.getSid())) {
                        FLogger.w(Global.TAG, "current is not login ht stop!");
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        String status = jsonObject.optString("status");
                        if ("HF_HB_002".equals(status)) {//会话过期
                            FLogger.v(Global.TAG, "ht final...");
                            // Session expiry logs the user out without queuing another beat.
                            LoginActivity.onLogout(false);
                            return;
                        }
                        // Any status other than HF_HB_000 ends the cycle without logging out.
                        if (!"HF_HB_000".equals(status)) {//unknown
                            return;
                        }
                        FLogger.v(Global.TAG, "ht again...");
                        // For example, ht 5 gives 5*60*1000 = 300000 ms, and 0, a negative value
                        // or an unset value falls back to 60000 ms. The next beat is queued before
                        // notice parsing so that a parsing error below cannot stop the cycle.
                        int intv = initInfo.ht * 60 * 1000;
                        if (intv<=0) {//默认
                            intv = 1 * 60 * 1000;
                        }
                        handler.sendEmptyMessageDelayed(HT, intv);
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {//公告信息
                            JSONObject noticeObj = data.optJSONObject("sdkNotices");
                            final Notice notice;
                            // When sdkNotices is absent, optJSONObject gives null and getInt
                            // throws; the catch swallows this so the unread-count handling below
                            // still runs. A parsed notice is shown on LoginActivity.cpActivity
                            // through runUI.
                            try {
                                notice = new Notice();
                                notice.id = noticeObj.getInt("id");
                                notice.type = noticeObj.getInt("notice_type");
                                notice.jumpAction = noticeObj.optInt("jumpAction");
                                notice.content = noticeObj.optString("notice_content");
                                notice.jumpUrl = noticeObj.optString("url");

                                UIUtil.runUI(LoginActivity.cpActivity, new Runnable() {
                                    @Override
                                    public void run() {
                                        NoticeManager.show(LoginActivity.cpActivity, notice);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Trace with a stored count of 2: num 3 sends NOTICE_NEW and stores 3,
                            // num 3 again sends NOTICE_OLD, and num 0 sends NOTICE_NONE; a
                            // negative count changes nothing. The messages go through handler so
                            // that float-window updates run on its thread.
                            int num = data.optInt("noticeUnreadNum", 0);
                            if (num > 0) {//新公告
                                if (num > last_NoticeUnreadNum) {
                                    last_NoticeUnreadNum = num;
                                    handler.sendEmptyMessage(NOTICE_NEW);
                                } else {
                                    last_NoticeUnreadNum = num;
                                    handler.sendEmptyMessage(NOTICE_OLD);
                                }
                            } else if (num == 0) {
                                last_NoticeUnreadNum = num;
                                handler.sendEmptyMessage(NOTICE_NONE);
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure such as a non-JSON body is reported through
                        // sdkDataUpload with the raw response. No further beat is queued unless
                        // one was already scheduled above.
                        ApiClient.getInstance().sdkDataUpload(context,
                                new DataInfo(2, 6,
                                        e.toString(), context.getPackageName(),res));
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Unread count from the previous heartbeat, compared with the next one to choose between
     * NOTICE_NEW and NOTICE_OLD. onCpDestroy resets it to 0, so the first positive count of a new
     * session counts as new.
     */
    public static int last_NoticeUnreadNum = 0;//上一次未读公告
    //ht通知有公告
    private static final int NOTICE_NEW = 273;//新
    private static final int NOTICE_OLD = 274;//旧
    private static final int NOTICE_NONE = 275;//无
    //ht
    private static final int HT = 272;

    /**
     * Queues the next heartbeat after initInfo.ht minutes, or after one minute when that value is
     * not positive. It reads initInfo, so init must have succeeded. It does not remove an HT
     * message already pending, so each call adds one more pending beat.
     */
    public static void startHt() {
        int intv = initInfo.ht * 60 * 1000;
        if (intv <= 0) {//默认
            intv = 1 * 60 * 1000;
        }
        handler.sendEmptyMessageDelayed(HT, intv);
    }

    /**
     * Post-login steps: the init notice and float window are posted to the UI thread, then the
     * heartbeat starts and the real-name check runs; NoticeManager.show ignores a null initNotice.
     */
    public static void dologinedTask(final Activity cpActivity, String sid) {
        //1. sdk init notice show
        UIUtil.runUI(cpActivity, new Runnable() {
            @Override
            public void run() {
                NoticeManager.show(cpActivity, initInfo.initNotice);
                FloatWindowManager.createFloatWindow(cpActivity);
            }
        });
        //2. sdk ht start
        startHt();
        //3. realname
        getRealNameStatus(cpActivity, sid);
    }


    /**
     * Only status RNTRNAME_03 acts, opening the account activity on the UI thread at the
     * buoy-center URL built with type 7; every other status, errors included, is ignored.
     */
    private static void getRealNameStatus(final Activity cpActivity, String sid) {
        //实名认证检测，如果没有进行实名信息登记，会自动打开账号中心
        ApiClient.getInstance().sdkRealName(cpActivity, sid, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject result) {
                String status = result.optString("status");
                if ("RNTRNAME_03".equals(status)) {
                    //打开
                    UIUtil.runUI(cpActivity, new Runnable() {
                        @Override
                        public void run() {
                            AccountActivity.showAccountActivity(cpActivity,
                                    ApiClient.getInstance().sdkGetBuoyCenterUrl(cpActivity, 7, null));
                        }
                    });
                }
            }
        });
    }

    /**
     * Ends the session in memory. removeCallbacksAndMessages(null) drops every pending message,
     * which stops the heartbeat and any queued red-dot updates. The user and the unread count are
     * then reset, and the float window and marquee are removed. initInfo and the saved preferences
     * are kept. An exception skips the remaining steps but is not rethrown.
     */
    public static void onCpDestroy(Activity activity) {
        try {
            handler.removeMessages(HT);//no ht
            handler.removeCallbacksAndMessages(null);//remove all
            currentUser = null;//no current user
            last_NoticeUnreadNum = 0;//no notice
            FloatWindowManager.hide();//no buoy
            NoticeMarqueeView.remove(activity);//no marquee
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same teardown as onCpDestroy, posted to cpActivity's UI thread.
     */
    public static void onCpLogout(final Activity cpActivity) {
        UIUtil.runUI(cpActivity, new Runnable() {
            @Override
            public void run() {
                onCpDestroy(cpActivity);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
