/*
 * Sends one URL-encoded form POST and returns the response body as a string, blocking the calling
 * thread for up to the two 10 s timeouts. It never throws: a non-200 status or any exception
 * becomes a string that starts with "httpCode:", so callers must check that prefix to tell an
 * error from a body. The connection is disconnected in finally on every path.
 */
package jy.sdk.common.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import jy.sdk.common.utils.encode.UrlEncoder;
import jy.sdk.common.utils.misc.FLogger;

/**
 * 网络请求：在调用者的线程上执行
 */
public class HttpRequest {
    private static final String TAG = "jy_sdk";
    private static final int TIMEOUT = 10 * 1000;

    /**
     * 表单POST（UTF-8）
     *
     * @return 返回内容；非200或连接失败时返回以httpCode开头的说明
     */
    public static String post(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes only between pairs, so {a=1, b=2} becomes "a=1&b=2" with no
                // trailing ampersand; pair order follows the map's iteration order.
                if (body.length() > 0) {
                    body.append("&");
                }
                // Keys and values are encoded separately, so the value "x y&z" becomes "x+y%26z"
                // and cannot split a pair; a null value becomes "".
                body.append(UrlEncoder.getInstance().encode(entry.getKey())).append("=")
                        .append(UrlEncoder.getInstance().encode(entry.getValue()));
            }
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] data = body.toString().getBytes("UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                FLogger.w(TAG, "请求失败 " + url + " httpCode:" + code);
                // A 404 returns "httpCode:404", and the error body is not read.
                return "httpCode:" + code;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            in.close();
            // Chunks are collected as bytes and decoded once at the end, so a multi-byte UTF-8
            // character that spans two reads stays intact.
            return bos.toString("UTF-8");
        } catch (Exception e) {
            FLogger.w(TAG, "请求异常 " + url + " " + e);
            // Covers bad URLs, timeouts and refused connections; the text is "httpCode:-1 "
            // followed by the exception.
            return "httpCode:-1 " + e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
