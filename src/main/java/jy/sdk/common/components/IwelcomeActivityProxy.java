/*
 * Contract through which a splash activity hands its lifecycle to channel code. getProxy supplies
 * an IwelcomeActivityLifeCycle, and the splash activity calls the matching method from each of its
 * own callbacks, always passing itself as the first argument.
 */
package jy.sdk.common.components;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import jy.sdk.shell.callback.ICommonCallBack;

/**
 * 闪屏Activity代理：闪屏的生命周期转交给渠道
 */
public interface IwelcomeActivityProxy {

    IwelcomeActivityLifeCycle getProxy();

    interface IwelcomeActivityLifeCycle {
        void onBackPressed(Activity activity);

        void welcomeActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        void welcomeActivityOnConfigurationChanged(Activity activity, Configuration newConfiguration);

        /**
         * The only hook that also receives a callback, an ICommonCallBack, besides the activity.
         */
        void welcomeActivityOnCreate(Activity activity, ICommonCallBack callBack);

        void welcomeActivityOnDestroy(Activity activity);

        void welcomeActivityOnNewIntent(Activity activity, Intent newIntent);

        void welcomeActivityOnPause(Activity activity);

        void welcomeActivityOnRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

        void welcomeActivityOnRestart(Activity activity);

        void welcomeActivityOnResume(Activity activity);

        void welcomeActivityOnStart(Activity activity);

        void welcomeActivityOnStop(Activity activity);

        void welcomeActivityOnWindowFocusChanged(Activity activity, boolean hasFocus);
    }
}
