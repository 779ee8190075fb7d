/*
 * Shows a picture from a URL in an ImageView. The download and decode run on the shared
 * ThreadManager pool, and the finished bitmap is posted back to the main looper, where view
 * changes must happen. Failures are only logged and leave whatever the view already shows.
 */
package jy.sdk.gamesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ThreadManager;

/**
 * 网络图片加载：子线程下载，主线程显示
 */
public class JyImageUtil {
    /**
     * Bound to the main looper of the given context, so every posted Runnable runs on the UI
     * thread.
     */
    private final Handler mainHandler;

    private JyImageUtil(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public static JyImageUtil build(Context context) {
        return new JyImageUtil(context);
    }

    /**
     * @param defaultBitmap 下载完成前显示的图片，可为null
     */
    public void bindBitmap(final String url, final ImageView view, Bitmap defaultBitmap) {
        // An empty URL or a missing view sets nothing, not even the default bitmap.
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }
        if (defaultBitmap != null) {
            view.setImageBitmap(defaultBitmap);
        }
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    final Bitmap bitmap;
                    InputStream in = conn.getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // Stream and connection are closed even when decoding throws.
                        in.close();
                        conn.disconnect();
                    }
                    // decodeStream returns null for data it cannot read as an image; the view then
                    // keeps the default bitmap.
                    if (bitmap == null) {
                        FLogger.w("jy_sdk", "图片解析失败:" + url);
                        return;
                    }
                    // The bitmap is handed to the UI thread rather than set from this worker
                    // thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    FLogger.w("jy_sdk", "图片下载失败:" + url + " " + e);
                }
            }
        });
    }
}
