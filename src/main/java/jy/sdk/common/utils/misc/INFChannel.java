/*
 * Holds two process-wide static strings and resolves channel ids. getChannel lets a custom channel
 * set at runtime override the manifest's jy_channel, while the sub channel comes only from the
 * manifest.
 */
package jy.sdk.common.utils.misc;

import android.content.Context;
import android.text.TextUtils;

/**
 * 渠道信息
 */
public class INFChannel {
    /**
     * 自定义渠道（如头条分包渠道转换后的平台渠道）
     */
    private static String customChannel = "";
    /**
     * 第三方平台的对账参数（json）
     */
    private static String otherSubServerInfo = "";

    /**
     * @return 设置过的自定义渠道，否则为meta-data jy_channel
     */
    public static String getChannel(Context context) {
        // A null or empty custom channel falls back to the manifest, so setCustomChannel("")
        // removes an override.
        if (!TextUtils.isEmpty(customChannel)) {
            return customChannel;
        }
        return ManifestUtil.getMetaString(context, "jy_channel");
    }

    public static void setCustomChannel(String channel) {
        customChannel = channel;
    }

    public static String getCustomChannel() {
        return customChannel;
    }

    /**
     * Only stored here and read back by getOtherSubServerInfo; this class does not interpret it.
     */
    public static void setOtherSubServerInfo(String info) {
        otherSubServerInfo = info;
    }

    public static String getOtherSubServerInfo() {
        return otherSubServerInfo;
    }

    /**
     * @return 子渠道：meta-data jy_sub_channel，没有时为""
     */
    public static String getOtherInfo(Context context) {
        return ManifestUtil.getMetaString(context, "jy_sub_channel");
    }
}
