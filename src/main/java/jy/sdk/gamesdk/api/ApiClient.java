/*
 * Builds signed form requests for the game SDK's init, login, registration, password, notice,
 * verification, exit, payment, role and statistics endpoints, and posts them through a shared
 * executor. Nearly every request method starts from getBaseParam and adds its own fields. It then
 * joins a fixed subset of those fields as key=value pairs with "&", appends "||" and
 * Global.APP_KEY, and stores the MD5 of that string under "sign". doInThread posts the map and
 * hands the reply to the IApiCallBack as a JSONObject. Two methods instead return GET URLs for web
 * pages, and sdkNormalReg chains two requests, where the second needs the uid returned by the
 * first.
 */
package jy.sdk.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jy.sdk.common.api.HttpRequest;
import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.common.utils.encode.UrlEncoder;
import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.common.utils.misc.PhoneInfo;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.Global;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state beyond the singleton reference. Each call builds a fresh parameter
 * map, so concurrent calls never share a map; the only exception is the two chained requests
 * inside sdkNormalReg.
 */
public class ApiClient {


    /**
     * Declared volatile so that a thread passing the first null check in getInstance never sees a
     * reference to an object whose construction is not yet visible.
     */
    private static volatile ApiClient instance;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private ApiClient() {

    }

    public static ApiClient getInstance() {
        // 双重校验锁获取一个单例对象
        if (instance == null) {
            // The lock is taken only while the instance is still null; once it exists, callers
            // return after the unsynchronized check.
            synchronized (ApiClient.class) {
                // The second check covers a thread that waited on the lock while another thread
                // created the instance; without it, both threads would construct one.
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * 基础参数
     */
    public Map<String, String> getBaseParam(Context context) {
        // Returns a new mutable map on every call, because each request method adds its own keys
        // and a "sign" to it.
        Map<String, String> param = new HashMap<>();
        // Device values come from PhoneInfo.getInstance(context) for each field, while brand and
        // model are read as static fields of PhoneInfo.
        param.put("mac", PhoneInfo.getInstance(context).mac);
        // "ip" here, and "ext" below, are always empty. Signatures that include them therefore
        // hash an empty value, for example "...&ip=&mac=...".
        param.put("ip", "");
        // platformType and type are fixed strings and are also placed literally into several
        // signatures and URLs below; a change here alone would make those disagree.
        param.put("platformType", "2");
        param.put("version", Global.SDK_VERSION);
        param.put("imei", PhoneInfo.getInstance(context).IMEI);
        param.put("type", "4");
        param.put("appId", Global.APP_ID);
        param.put("channel", INFChannel.getChannel(context));
        param.put("otherSubServerInfo",INFChannel.getOtherSubServerInfo());
        param.put("ext", "");
        param.put("uuid", PhoneInfo.getInstance(context).uuidstr);
        param.put("device_uuid", PhoneInfo.getInstance(context).device_UUID);
        param.put("android_id", PhoneInfo.getInstance(context).android_Id);
        param.put("brand", PhoneInfo.brand);
        param.put("model", PhoneInfo.model);
        // androidLevel is concatenated with "" so that it can be stored in the String map.
        param.put("androidLevel", PhoneInfo.getInstance(context).androidLevel + "");
        param.put("androidVersion", PhoneInfo.getInstance(context).androidVersion);
        param.put("otherInfo", INFChannel.getOtherInfo(context));
        return param;
    }

    /**
     * sdk初始化
     *
     * @param apiCallBack
     */
    public void sdkInit(Context activity, String appToken, final IApiCallBack apiCallBack) {
        //拼接基础参数
        Map<String, String> param = getBaseParam(activity);
        //拼接特有参数
        param.put("packageName", activity.getPackageName());
        // Replaces the otherInfo that getBaseParam already set, using the same call, so the sent
        // value is the one read at this point.
        param.put("otherInfo", INFChannel.getOtherInfo(activity));
        param.put("appToken", appToken);
        // versionCode becomes a string through concatenation; gameVersion is the manifest version
        // name.
        param.put("versionCode", ManifestUtil.getVersionCode(activity)+"");
        param.put("gameVersion", ManifestUtil.getVersionName(activity));
        //参数签名
        StringBuilder sb = new StringBuilder();
        // Signed string for init: appId, type, packageName, appToken, version, ip, mac and imei,
        // in this order and joined by "&". The remaining base fields are sent without being
        // signed. Reordering, adding or dropping a field changes the digest.
        sb.append("appId=").append(param.get("appId")).append("&");
        sb.append("type=").append(param.get("type")).append("&");
        sb.append("packageName=").append(param.get("packageName")).append("&");
        sb.append("appToken=").append(param.get("appToken")).append("&");
        sb.append("version=").append(param.get("version")).append("&");
        sb.append("ip=").append(param.get("ip")).append("&");
        sb.append("mac=").append(param.get("mac")).append("&");
        sb.append("imei=").append(param.get("imei"));
        // "||" separates the signed fields from the app key, so the hashed text ends with
        // "...&imei=<imei>||<APP_KEY>".
        sb.append("||").append(Global.APP_KEY);
        // The MD5 of the whole string is stored as "sign". The base map has no "sign" key, so this
        // adds one rather than replacing it.
        String sign = MD5Provider.md5string(sb.toString());
        param.put("sign", sign);
        // Returns at once; the server reply arrives later through apiCallBack.
        doInThread(activity,ApiConstants.getInitUrl(), param, apiCallBack);
    }

    /**
     * sdk手机号登录
     *
     * @param phone
     * @param vcodeInput
     */
    public void sdkPhoneLogin(Activity activity, String phone, String vcodeInput, final IApiCallBack apiCallBack) {
        //拼接基础参数
        Map<String, String> param = getBaseParam(activity);
        //拼接特有参数
        param.put("mobile", phone);
        param.put("vcode", vcodeInput);
        // The password is sent and signed as an empty value, so the signed string contains
        // "password=&" between vcode and ext.
        param.put("password", "");
        //参数签名
        StringBuilder sb = new StringBuilder();
        sb.append("appId=").append(param.get("appId")).append("&");
        sb.append("type=").append(param.get("type")).append("&");
        // mobile and vcode are taken from the arguments rather than the map. They are the same
        // strings just put into the map, so the signed values and the sent values match.
        sb.append("mobile=").append(phone).append("&");
        sb.append("vcode=").append(vcodeInput).append("&");
        sb.append("password=").append("").append("&");
        sb.append("ext=").append(param.get("ext")).append("&");
        sb.append("version=").append(param.get("version")).append("&");
        sb.append("ip=").append(param.get("ip")).append("&");
        sb.append("mac=").append(param.get("mac")).append("&");
        sb.append("imei=").append(param.get("imei")).append("&");
        // channel closes the signature with no trailing "&", directly before "||".
        sb.append("channel=").append(param.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        param.put("sign", sign);
        doInThread(activity, ApiConstants.getPhoneLogin(), param, apiCallBack);
    }


    /**
     * 最后玩到的游戏
     */
    public void sdkGetLastGame(Context activity, String userList, final IApiCallBack apiCallBack) {
        //拼接基础参数
        Map<String, String> param = getBaseParam(activity);
        //拼接特有参数
        param.put("userList", userList);
        // This signature leaves out type and ip, unlike the login requests. Each endpoint keeps
        // its own fixed field list.
        StringBuilder sb = new StringBuilder();
        sb.append("appId=").append(param.get("appId")).append("&");
        // userList is signed and sent exactly as the caller passes it.
        sb.append("userList=").append(userList).append("&");
        sb.append("version=").append(param.get("version")).append("&");
        sb.append("mac=").append(param.get("mac")).append("&");
        sb.append("imei=").append(param.get("imei")).append("&");
        sb.append("channel=").append(param.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        param.put("sign", sign);
        doInThread(activity, ApiConstants.getLastGame(), param, apiCallBack);
    }

    /**
     * 自动登录
     *
     * @param apiCallBack
     */
    public void sdkAutoLogin(Activity activity, String sid, final IApiCallBack apiCallBack) {
        //拼接基础参数
        Map<String, String> param = getBaseParam(activity);
        //拼接特有参数
        param.put("token", sid);
        StringBuilder sb = new StringBuilder();
        sb.append("appId=").append(param.get("appId")).append("&");
        sb.append("type=").append(param.get("type")).append("&");
        // The sid argument is sent and signed under the key "token", not "sid".
        sb.append("token=").append(sid).append("&");
        sb.append("ext=").append(param.get("ext")).append("&");
        sb.append("version=").append(param.get("version")).append("&");
        sb.append("ip=").append(param.get("ip")).append("&");
        sb.append("mac=").append(param.get("mac")).append("&");
        sb.append("imei=").append(param.get("imei")).append("&");
        sb.append("channel=").append(param.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        param.put("sign", sign);
        doInThread(activity, ApiConstants.getAutoLogin(), param, apiCallBack);
    }

    /**
     * 记录公告消息滚动点击
     *
     * @param pushType
     * @param noticeId
     * @param apiCallBack
     */
    public void sdkNoticeRecord(Context context, int pushType, int noticeId, final IApiCallBack apiCallBack) {
        //拼接基础参数
        Map<String, String> param = getBaseParam(context);
        //拼接特有参数
        param.put("push_type", pushType + "");
        // Both integers are turned into strings. For example, pushType 1 and noticeId 35 put
        // "push_type=1&notice_id=35&action_type=2" into the signed string.
        param.put("notice_id", noticeId + "");
        // action_type is always "2" for this record call.
        param.put("action_type", "2");
        StringBuilder sb = new StringBuilder();
        // Here channel comes second and version, ip and mac are not signed, which differs from the
        // login signatures.
        sb.append("appId=").append(param.get("appId")).append("&");
        sb.append("channel=").append(param.get("channel")).append("&");
        sb.append("push_type=").append(param.get("push_type")).append("&");
        sb.append("notice_id=").append(param.get("notice_id")).append("&");
        sb.append("action_type=").append(param.get("action_type")).append("&");
        sb.append("imei=").append(param.get("imei"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        param.put("sign", sign);
        doInThread(context, ApiConstants.getNoticeRecord(), param, apiCallBack);
    }

    /**
     * 是否显示防沉迷
     *
     * @param sid
     * @param apiCallBack
     */
    public void sdkRealName(final Activity activity, String sid, final IApiCallBack apiCallBack) {
        //拼接基础参数
        Map<String, String> param = getBaseParam(activity);
        //拼接特有参数
        param.put("sid", sid);
        //参数签名
        StringBuilder sb = new StringBuilder();
        sb.append("appId=").append(param.get("appId")).append("&");
        sb.append("type=").append(param.get("type")).append("&");
        // sid is read back from the map, so the value signed is exactly the value sent.
        sb.append("sid=").append(param.get("sid")).append("&");
        sb.append("version=").append(param.get("version")).append("&");
        sb.append("ip=").append(param.get("ip")).append("&");
        sb.append("mac=").append(param.get("mac")).append("&");
        sb.append("imei=").append(param.get("imei")).append("&");
        sb.append("channel=").append(param.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        param.put("sign", sign);
        doInThread(activity, ApiConstants.getShouldRealName(), param, apiCallBack);
    }

    /**
     * 快速注册并登录
     *
     * @param activity
     * @param apiCallBack
     */
    public void sdkFastReg(final Activity activity, final IApiCallBack apiCallBack) {
        //拼接基础参数
        Map<String, String> param = getBaseParam(activity);
        //拼接特有参数
        param.put("FastType", "1");
        //参数签名
        StringBuilder sb = new StringBuilder();
        sb.append("appId=").append(param.get("appId")).append("&");
        // FastType is written as the literal "1" in both the map and the signature. Changing only
        // one of them would leave the sign out of step with the sent value.
        sb.append("FastType=").append("1").append("&");
        sb.append("version=").append(param.get("version")).append("&");
        sb.append("mac=").append(param.get("mac")).append("&");
        sb.append("imei=").append(param.get("imei")).append("&");
        sb.append("channel=").append(param.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        param.put("sign", sign);
        doInThread(activity, ApiConstants.getFastRegAndLogin(), param, apiCallBack);
    }

    /**
     * 普通账号注册，生成uid
     *
     * @param activity
     * @param apiCallBack
     */
    public void sdkNormalRegUid(final Activity activity, final IApiCallBack apiCallBack) {
        //拼接基础参数
        Map<String, String> param = getBaseParam(activity);
        //参数签名
        StringBuilder sb = new StringBuilder();
        // Only base fields are signed here; no account data is involved at this step.
        sb.append("appId=").append(param.get("appId")).append("&");
        sb.append("type=").append(param.get("type")).append("&");
        sb.append("ext=").append(param.get("ext")).append("&");
        sb.append("version=").append(param.get("version")).append("&");
        sb.append("ip=").append(param.get("ip")).append("&");
        sb.append("mac=").append(param.get("mac")).append("&");
        sb.append("imei=").append(param.get("imei")).append("&");
        sb.append("channel=").append(param.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        param.put("sign", sign);
        doInThread(activity, ApiConstants.getNormalRegUid(), param, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject json) {

            }
        });
    }

    /**
     * 普通账号注册
     *
     * @param activity
     * @param apiCallBack
     */
    public void sdkNormalReg(final Activity activity, final String username, final String password, final IApiCallBack apiCallBack) {
        //拼接基础参数
        final Map<String, String> param = getBaseParam(activity);
        //参数签名
        StringBuilder sb = new StringBuilder();
        // The first step reuses the uid-generation signature of sdkNormalRegUid. username and
        // password are not sent or signed in this request.
        sb.append("appId=").append(param.get("appId")).append("&");
        sb.append("type=").append(param.get("type")).append("&");
        sb.append("ext=").append(param.get("ext")).append("&");
        sb.append("version=").append(param.get("version")).append("&");
        sb.append("ip=").append(param.get("ip")).append("&");
        sb.append("mac=").append(param.get("mac")).append("&");
        sb.append("imei=").append(param.get("imei")).append("&");
        sb.append("channel=").append(param.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        param.put("sign", sign);
        // The inner callback runs inside the first request's Runnable. On success, it issues the
        // registration request through a second doInThread call.
        doInThread(activity, ApiConstants.getNormalRegUid(), param, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject json) {
                // optString returns "" for a missing uid. In that case the caller gets an object
                // holding only "msg", and no second request is made.
                if (TextUtils.isEmpty(json.optString("uid"))) {
                    JSONObject jsonResult = new JSONObject();
                    try {
                        jsonResult.put("msg", "生成uid失败~");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    apiCallBack.onFinish(jsonResult);
                    return;
                }
                //拼接特有参数
                param.put("uid", json.optString("uid"));
                param.put("newAccount", username);
                param.put("password", password);
                StringBuilder sb = new StringBuilder();
                // The second signature places uid, password and newAccount, in that order, between
                // type and ext.
                sb.append("appId=").append(param.get("appId")).append("&");
                sb.append("type=").append(param.get("type")).append("&");
                sb.append("uid=").append(param.get("uid")).append("&");
                sb.append("password=").append(param.get("password")).append("&");
                sb.append("newAccount=").append(param.get("newAccount")).append("&");
                sb.append("ext=").append(param.get("ext")).append("&");
                sb.append("version=").append(param.get("version")).append("&");
                sb.append("ip=").append(param.get("ip")).append("&");
                sb.append("mac=").append(param.get("mac")).append("&");
                sb.append("imei=").append(param.get("imei")).append("&");
                sb.append("channel=").append(param.get("channel"));
                sb.append("||").append(Global.APP_KEY);
                String sign = MD5Provider.md5string(sb.toString());
                param.put("sign", sign);
                // The caller's callback is reached only from this second request or from the
                // failure branch above.
                doInThread(activity, ApiConstants.getNormalReg(), param, apiCallBack);
            }
        });
    }

    /**
     * 找回密码，重置密码
     *
     * @param activity
     * @param phone
     * @param vcode
     * @param apiCallBack
     */
    public void sdkFindPassReset(final Activity activity, String phone, String vcode, String nowPass, final IApiCallBack apiCallBack) {
        //拼接基础参数
        Map<String, String> param = getBaseParam(activity);
        //拼接特有参数
        param.put("mobile", phone);
        param.put("vcode", vcode);
        // The new password is sent under the key "password" and appears as given inside the signed
        // string.
        param.put("password", nowPass);
        //参数签名
        StringBuilder sb = new StringBuilder();
        sb.append("appId=").append(param.get("appId")).append("&");
        sb.append("type=").append(param.get("type")).append("&");
        sb.append("mobile=").append(phone).append("&");
        sb.append("vcode=").append(vcode).append("&");
        sb.append("password=").append(nowPass).append("&");
        sb.append("ext=").append(param.get("ext")).append("&");
        sb.append("version=").append(param.get("version")).append("&");
        sb.append("ip=").append(param.get("ip")).append("&");
        sb.append("mac=").append(param.get("mac")).append("&");
        sb.append("imei=").append(param.get("imei")).append("&");
        sb.append("channel=").append(param.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        param.put("sign", sign);
        doInThread(activity, ApiConstants.getFindPassReset(), param, apiCallBack);
    }

    /**
     * 找回密码，验证手机号信息
     *
     * @param activity
     * @param phone
     * @param vcode
     * @param apiCallBack
     */
    public void sdkFindPassCheckVerify(final Activity activity, String phone, String vcode, final IApiCallBack apiCallBack) {
        //拼接基础参数
        Map<String, String> param = getBaseParam(activity);
        //拼接特有参数
        param.put("mobile", phone);
        param.put("vcode", vcode);
        // codeType is fixed at "2" and is written literally into the signature as well.
        param.put("codeType", "2");
        //参数签名
        StringBuilder sb = new StringBuilder();
        sb.append("appId=").append(param.get("appId")).append("&");
        sb.append("type=").append(param.get("type")).append("&");
        sb.append("mobile=").append(phone).append("&");
        sb.append("vcode=").append(vcode).append("&");
        sb.append("codeType=").append("2").append("&");
        sb.append("ext=").append(param.get("ext")).append("&");
        sb.append("version=").append(param.get("version")).append("&");
        sb.append("ip=").append(param.get("ip")).append("&");
        sb.append("mac=").append(param.get("mac")).append("&");
        sb.append("imei=").append(param.get("imei")).append("&");
        sb.append("channel=").append(param.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        param.put("sign", sign);
        doInThread(activity, ApiConstants.getFindPassCheck(), param, apiCallBack);
    }


    /**
     * 普通账号密码登陆
     *
     * @param activity
     * @param apiCallBack
     */
    public void sdkNormalLogin(final Activity activity, String userName, String password, final IApiCallBack apiCallBack) {

        //拼接基础参数
        Map<String, String> param = getBaseParam(activity);
        //拼接特有参数
        param.put("account", userName);
        // The login name is sent under "account", while the method argument is called userName.
        param.put("password", password);
        StringBuilder sb = new StringBuilder();
        sb.append("appId=").append(param.get("appId")).append("&");
        sb.append("type=").append(param.get("type")).append("&");
        sb.append("account=").append(userName).append("&");
        sb.append("password=").append(password).append("&");
        sb.append("ext=").append(param.get("ext")).append("&");
        sb.append("version=").append(param.get("version")).append("&");
        sb.append("ip=").append(param.get("ip")).append("&");
        sb.append("mac=").append(param.get("mac")).append("&");
        sb.append("imei=").append(param.get("imei")).append("&");
        sb.append("channel=").append(param.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        param.put("sign", sign);
        doInThread(activity, ApiConstants.getNormalLogin(), param, apiCallBack);
    }

    /**
     * 公用网络访问请求
     *
     * @param url
     * @param param
     * @param apiCallBack
     */
    public void commonHttp(final Activity activity, String url, Map<String, String> param, final IApiCallBack apiCallBack) {
        // Sends param exactly as given; no base parameters or sign are added, so the caller must
        // supply everything the endpoint needs.
        doInThread(activity, url, param, apiCallBack);
    }

    /**
     * Shared transport for every POST. The network call and the JSON parsing both run inside one
     * Runnable handed to ThreadManager, and onFinish is called from that Runnable rather than
     * being posted to the UI thread.
     */
    private void doInThread(final Context context, final String url, final Map<String, String> param, final IApiCallBack apiCallBack) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Blocking POST of the map. The returned string is parsed as JSON below, and text
                // beginning with "httpCode" is treated as a network failure report.
                String result = HttpRequest.post(url, param);
                // With a null callback the request is still sent, but the reply is discarded; the
                // two-argument sdkDataUpload relies on this.
                if (null != apiCallBack) {
                    JSONObject jsonObject = null;
                    try {
                        // trim lets a body with surrounding whitespace or newlines still parse.
                        jsonObject = new JSONObject(result.trim());
                    } catch (Exception e) {
                        //转成json错误，返回错误原因
                        try {
                            jsonObject = new JSONObject();
                            String toastMsg = "";
                            // A reply starting with "httpCode" becomes "检查到网络不畅 " followed by that
                            // reply. Any other text that is not JSON becomes "server form error".
                            if (result.startsWith("httpCode")) {
                                toastMsg = "检查到网络不畅 " + result;
                                jsonObject.put("msg", "检查到网络不畅 " + result);
                            } else {
                                toastMsg = "server form error";
                                jsonObject.put("msg", "server form error");
                            }
                            // A toast appears only when the context is an Activity. sdkDataUpload
                            // passes the application context, so its failures show nothing.
                            if (context instanceof Activity) {
                                UIUtil.toastOnMain((Activity) context, toastMsg);
                            }
                            // Returns after delivering the error object, so the onFinish call
                            // below does not run a second time.
                            apiCallBack.onFinish(jsonObject);
                            return;
                        } catch (Exception ie) {
                            ie.printStackTrace();
                            e.printStackTrace();
                        }
                    }
                    // Reached after a successful parse, and delivers the parsed object.
                    apiCallBack.onFinish(jsonObject);
                }
            }
        });
    }

    /**
     * 验证码类型
     */
    public enum Vtype {
        /**
         * Chooses which verification-code endpoint sdkGetVerify calls; both types send the same
         * fields and signature.
         */
        PHONE_LOGIN, RESET_PASS;
    }

    /**
     * 获取验证码
     * 手机号登录 / 找回密码
     *
     * @param activity
     * @param type
     * @param apiCallBack
     * @param param
     */
    public void sdkGetVerify(final Activity activity, Vtype type, final IApiCallBack apiCallBack, String... param) {
        String url = "";
        // Only the URL depends on the type; the rest of the request is built the same way.
        switch (type) {
            case PHONE_LOGIN:
                url = ApiConstants.getPhoneLoginVerifyCode();
                break;
            case RESET_PASS:
                url = ApiConstants.getResetPassVerifyCode();
                break;
        }
        // Only the first vararg is used, and it is taken as the phone number; any later values are
        // ignored.
        String phone = param[0];
        //拼接基础参数
        Map<String, String> param_request = getBaseParam(activity);
        //拼接特有参数
        param_request.put("mobile", phone);
        StringBuilder sb = new StringBuilder();
        sb.append("appId=").append(param_request.get("appId")).append("&");
        sb.append("type=").append(param_request.get("type")).append("&");
        sb.append("mobile=").append(phone).append("&");
        sb.append("ext=").append(param_request.get("ext")).append("&");
        sb.append("version=").append(param_request.get("version")).append("&");
        sb.append("ip=").append(param_request.get("ip")).append("&");
        sb.append("mac=").append(param_request.get("mac")).append("&");
        sb.append("imei=").append(param_request.get("imei")).append("&");
        sb.append("channel=").append(param_request.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        param_request.put("sign", sign);
        doInThread(activity, url, param_request, apiCallBack);
    }

    /**
     * 获取退出广告
     */
    public void sdkExit(Context activity, IApiCallBack apiCallBack) {
        //拼接基础参数
        Map<String, String> param = getBaseParam(activity);
        //参数签名
        StringBuilder sb = new StringBuilder();
        // The exit signature signs only appId, channel, mac, ip and imei, with no type or version.
        sb.append("appId=").append(param.get("appId")).append("&");
        sb.append("channel=").append(param.get("channel")).append("&");
        sb.append("mac=").append(param.get("mac")).append("&");
        sb.append("ip=").append(param.get("ip")).append("&");
        sb.append("imei=").append(param.get("imei"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        param.put("sign", sign);
        doInThread(activity, ApiConstants.getExitAd(), param, apiCallBack);
    }

    /**
     * 在线充值
     *
     * @param activity
     * @param jyPayParams
     * @return
     */
    public String sdkGetOrderUrl(Activity activity, JyPayParams jyPayParams) {
        // Builds a GET URL for a page instead of posting, and adds no sign. Only goodsName is
        // URL-encoded; the other values are appended as their plain string forms.
        String price = jyPayParams.getTotalPrice() + "";
        // cpOrderId is the getMsg value of the JyOrder held by the pay parameters.
        String cpOrderId = (jyPayParams.getJyOrder()).getMsg();
        String productName = jyPayParams.getProductName();
        final StringBuffer paramStr = new StringBuffer();
        paramStr.append(ApiConstants.getPayUrl() + "?");
        paramStr.append("appId=").append(Global.APP_ID).append("&");
        paramStr.append("channel=").append(INFChannel.getChannel(activity)).append("&");
        paramStr.append("price=").append(price).append("&");
        paramStr.append("cpOrderId=").append(cpOrderId).append("&");
        paramStr.append("goodsName=").append(UrlEncoder.getInstance().encode(productName)).append("&");
        // getSid is called directly on GameService.currentUser, so a logged-in user must be set
        // before this method runs.
        paramStr.append("uid=").append(GameService.currentUser.getSid()).append("&");
        paramStr.append("serverId=").append(jyPayParams.getServerId()).append("&");
        paramStr.append("roleId=").append(jyPayParams.getRoleId()).append("&");
        paramStr.append("type=").append("4").append("&");
        paramStr.append("version=").append(Global.SDK_VERSION).append("&");
        paramStr.append("ip=").append("").append("&");
        paramStr.append("mac=").append(PhoneInfo.getInstance(activity).mac).append("&");
        paramStr.append("imei=").append(PhoneInfo.getInstance(activity).IMEI).append("&");
        paramStr.append("otherInfo=").append(INFChannel.getOtherInfo(activity)).append("&");
        // The last pair has no trailing "&".
        paramStr.append("platformType=").append("2");
        return paramStr.toString();
    }

    /**
     * 【浮标中心】
     *
     * @param activity
     * @return
     */
    public String sdkGetBuoyCenterUrl(Activity activity, int indexType, String param) {
        // Builds a GET URL in three parts: the signed fields, then "sign", then unsigned extras.
        final StringBuffer paramStr = new StringBuffer();
        paramStr.append(ApiConstants.getBuoyCenterUrl() + "?");
        paramStr.append("appId=").append(Global.APP_ID).append("&");
        paramStr.append("channel=").append(INFChannel.getChannel(activity)).append("&");
        paramStr.append("platformType=").append("2").append("&");
        paramStr.append("imei=").append(PhoneInfo.getInstance(activity).IMEI).append("&");
        paramStr.append("type=").append("4").append("&");
        paramStr.append("token=").append(GameService.currentUser.getSid()).append("&");
        paramStr.append("otherInfo=").append(INFChannel.getOtherInfo(activity)).append("&");

        // The signature repeats the six values already placed in the URL, in the same order:
        // appId, channel, platformType, imei, type and token. otherInfo is in the URL but outside
        // the signature.
        StringBuilder sb = new StringBuilder();
        sb.append("appId=").append(Global.APP_ID).append("&");
        sb.append("channel=").append(INFChannel.getChannel(activity)).append("&");
        sb.append("platformType=").append("2").append("&");
        sb.append("imei=").append(PhoneInfo.getInstance(activity).IMEI).append("&");
        sb.append("type=").append("4").append("&");
        sb.append("token=").append(GameService.currentUser.getSid());
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());

        // The sign is placed after otherInfo, in the middle of the query string; order there does
        // not affect the digest.
        paramStr.append("sign=").append(sign).append("&");
        paramStr.append("indexType=").append(indexType).append("&");
        // ext carries the caller's param URL-encoded, while indexType is appended as a plain int.
        paramStr.append("ext=").append(UrlEncoder.getInstance().encode(param)).append("&");

        // The remaining device fields are appended without encoding and are not signed.
        paramStr.append("mac=").append(PhoneInfo.getInstance(activity).mac).append("&");
        paramStr.append("uuid=").append(PhoneInfo.getInstance(activity).uuidstr).append("&");
        paramStr.append("device_uuid=").append(PhoneInfo.getInstance(activity).device_UUID).append("&");
        paramStr.append("android_id=").append(PhoneInfo.getInstance(activity).android_Id).append("&");
        paramStr.append("brand=").append(PhoneInfo.brand).append("&");
        paramStr.append("model=").append(PhoneInfo.model).append("&");
        paramStr.append("androidLevel=").append(PhoneInfo.getInstance(activity).androidLevel).append("&");
        paramStr.append("androidVersion=").append(PhoneInfo.getInstance(activity).androidVersion).append("&");
        // version is the last pair, with no trailing "&".
        paramStr.append("version=").append(Global.SDK_VERSION);
        return paramStr.toString();
    }

    /**
     * 支付结果查询
     *
     * @param context
     * @param jyOrderId
     * @param apiCallBack
     */
    public void sdkPayQuery(Context context, String jyOrderId, final IApiCallBack apiCallBack) {
        //拼接基础参数
        Map<String, String> param = getBaseParam(context);
        //拼接特有参数
        param.put("out_trade_no", jyOrderId);
        // pay_type is empty both when sent and when signed, so the signed text for an order "J1"
        // reads "appId=<id>&out_trade_no=J1&pay_type=||<APP_KEY>".
        param.put("pay_type", "");
        StringBuilder sb = new StringBuilder();
        // Only these three fields are signed; the base device parameters still go out unsigned.
        sb.append("appId=").append(Global.APP_ID).append("&");
        sb.append("out_trade_no=").append(jyOrderId).append("&");
        sb.append("pay_type=").append("");
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        param.put("sign", sign);
        doInThread(context, ApiConstants.getPayQuery(), param, apiCallBack);
    }

    /**
     * 用户信息上报
     *
     * @param activity
     * @param jyUserExtraData
     * @param apiCallBack
     */
    public void sdkRecordRoleInfo(Context activity, JyUserExtraData jyUserExtraData, IApiCallBack apiCallBack) {
        //拼接基础参数
        Map<String, String> param = getBaseParam(activity);
        //拼接特有参数
        param.put("userId", jyUserExtraData.getJyUid());
        // Puts the same Global.APP_ID that getBaseParam already stored.
        param.put("appId", Global.APP_ID);
        param.put("roleId", jyUserExtraData.getRoleId());
        param.put("roleName", jyUserExtraData.getRoleName());
        // serverId and roleLevel become strings through concatenation, matching the text that the
        // signature appends later.
        param.put("zoneId", jyUserExtraData.getServerId() + "");
        param.put("zoneName", jyUserExtraData.getServerName());
        param.put("roleLevel", jyUserExtraData.getRoleLevel() + "");
        // Translates the incoming data type: 2 stays 2, 3 becomes 1, 4 becomes 3, and any other
        // value is sent as 0. For example, getDataType() returning 3 gives "dataType=1" in both
        // the map and the signature.
        int currentDataType = 0;
        switch (jyUserExtraData.getDataType()) {
            case 2:
                currentDataType = 2;
                break;
            case 3:
                currentDataType = 1;
                break;
            case 4:
                currentDataType = 3;
                break;
        }
        param.put("dataType", currentDataType + "");
        // ext is already "" from the base map, so this keeps it empty.
        param.put("ext", "");

        StringBuilder sb = new StringBuilder();
        // The signed fields are read from the same getters used for the map, so signed and sent
        // values match. userId is sent but not signed.
        sb.append("appId=").append(Global.APP_ID).append("&");
        sb.append("roleId=").append(jyUserExtraData.getRoleId()).append("&");
        sb.append("roleName=").append(jyUserExtraData.getRoleName()).append("&");
        sb.append("roleLevel=").append(jyUserExtraData.getRoleLevel()).append("&");
        sb.append("zoneId=").append(jyUserExtraData.getServerId()).append("&");
        sb.append("zoneName=").append(jyUserExtraData.getServerName()).append("&");
        sb.append("dataType=").append(currentDataType + "");
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        param.put("sign", sign);
        doInThread(activity, ApiConstants.getRecordRoleInfo(), param, apiCallBack);
    }

    /**
     * sdk页面统计接口
     *
     * @param context
     * @param dataInfo
     */
    public void sdkDataUpload(Context context, DataInfo dataInfo) {
        // Delegates with a null callback, so the reply is parsed but handed to no one.
        sdkDataUpload(context, dataInfo, null);
    }

    /**
     * sdk页面统计接口
     *
     * @param context
     * @param dataInfo
     * @param apiCallBack
     */
    public void sdkDataUpload(Context context, DataInfo dataInfo, final IApiCallBack apiCallBack) {
        // A null context makes the call return before anything is built or sent.
        if (context == null) {
            return;
        }
        final Map<String, String> baseParam = getBaseParam(context);
        // moduleId and optCode are stringified; extend1 to extend10 are sent as returned by
        // DataInfo and are not signed.
        baseParam.put("moduleId", dataInfo.getModuleId() + "");
        baseParam.put("optCode", dataInfo.getOptCode() + "");
        baseParam.put("extend1", dataInfo.getExtend1());
        baseParam.put("extend2", dataInfo.getExtend2());
        baseParam.put("extend3", dataInfo.getExtend3());
        baseParam.put("extend4", dataInfo.getExtend4());
        baseParam.put("extend5", dataInfo.getExtend5());
        baseParam.put("extend6", dataInfo.getExtend6());
        baseParam.put("extend7", dataInfo.getExtend7());
        baseParam.put("extend8", dataInfo.getExtend8());
        baseParam.put("extend9", dataInfo.getExtend9());
        baseParam.put("extend10", dataInfo.getExtend10());
        baseParam.put("packageName", context.getPackageName());
        // sid falls back to "" when no user is logged in, so this upload can run before login
        // without touching a null currentUser.
        baseParam.put("sid", null != GameService.currentUser ? GameService.currentUser.getSid() : "");
        // appOptTime is the current time in milliseconds and is signed, so the sign changes with
        // every upload even when the other data is equal.
        baseParam.put("appOptTime", System.currentTimeMillis() + "");
        StringBuilder sb = new StringBuilder();
        sb.append("appId=").append(Global.APP_ID).append("&");
        sb.append("type=").append(baseParam.get("type")).append("&");
        sb.append("sid=").append(baseParam.get("sid")).append("&");
        sb.append("channel=").append(baseParam.get("channel")).append("&");
        sb.append("moduleId=").append(baseParam.get("moduleId")).append("&");
        sb.append("optCode=").append(baseParam.get("optCode")).append("&");
        sb.append("platformType=").append(baseParam.get("platformType")).append("&");
        sb.append("appOptTime=").append(baseParam.get("appOptTime")).append("&");
        sb.append("androidVersion=").append(baseParam.get("androidVersion")).append("&");
        sb.append("version=").append(baseParam.get("version")).append("&");
        sb.append("ip=").append(baseParam.get("ip")).append("&");
        sb.append("mac=").append(baseParam.get("mac")).append("&");
        sb.append("imei=").append(baseParam.get("imei"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        baseParam.put("sign", sign);
        // Passes the application context, so doInThread never shows a toast for these uploads and
        // the queued Runnable holds no Activity.
        doInThread(context.getApplicationContext(), ApiConstants.getRecordSdkDataInfo(), baseParam, apiCallBack);
    }
}
