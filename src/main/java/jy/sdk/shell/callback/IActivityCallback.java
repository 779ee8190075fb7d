/*
 * Lists the activity lifecycle and system events a receiver must handle. Each one is passed the
 * activity it concerns, so one implementation can serve any activity.
 */
package jy.sdk.shell.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 游戏Activity生命周期回调
 */
public interface IActivityCallback {
    void onStart(Activity activity);

    void onStop(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void onBackPressed(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration configuration);

    void onNewIntent(Activity activity, Intent intent);

    /**
     * The arrays come as the activity received them; permissions and grantResults line up index by
     * index.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);
}
