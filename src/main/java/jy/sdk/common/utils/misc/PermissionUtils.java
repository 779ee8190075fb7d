/*
 * Requests only the permissions not yet granted, from either an Activity or a Fragment, so the
 * answer arrives in that component's onRequestPermissionsResult. The boolean tells the caller
 * whether to wait for that answer or carry on at once.
 */
package jy.sdk.common.utils.misc;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请
 */
public class PermissionUtils {

    /**
     * 申请未授予的权限
     *
     * @return 发出了申请时为true；全部已授予或低于6.0时为false
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        String[] need = getDenied(activity, permissions);
        if (need.length == 0) {
            return false;
        }
        activity.requestPermissions(need, requestCode);
        return true;
    }

    public static boolean requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        // The check uses the host activity, so the fragment must be attached when this is called.
        String[] need = getDenied(fragment.getActivity(), permissions);
        if (need.length == 0) {
            return false;
        }
        fragment.requestPermissions(need, requestCode);
        return true;
    }

    private static String[] getDenied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<String>();
        // Below Android 6.0, permissions are granted at install, so the list stays empty and
        // nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                // Granted entries are dropped: with A granted and B denied, only B is requested.
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        return denied.toArray(new String[0]);
    }
}
