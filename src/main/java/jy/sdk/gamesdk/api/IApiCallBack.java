/*
 * Callback that receives the JSON result of one request.
 */
package jy.sdk.gamesdk.api;

import org.json.JSONObject;

/**
 * 接口请求回调，在请求线程中调用
 */
public interface IApiCallBack {
    void onFinish(JSONObject result);
}
