/*
 * Starts another installed app through the package manager's launch intent; a package with no
 * launch intent surfaces as ActivityNotFoundException, not a null intent.
 */
package jy.sdk.gamesdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * 应用相关工具
 */
public class AppUtils {

    /**
     * 启动该包名的应用，未安装时抛出ActivityNotFoundException
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            throw new ActivityNotFoundException(packageName + " 未安装");
        }
        // NEW_TASK is needed when the context is not an Activity, such as an Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
