/*
 * Provides the SDK entry points as one lazily created shared object. Every call is forwarded,
 * unchanged, to a single SdkApiImpl that this object creates and owns, so no SDK logic lives here.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.app.Application;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

public class SdkApi implements ISdkApi {
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed instance.
     */
    private static volatile SdkApi instance = null;

    private SdkApiImpl impl;

    private SdkApi() {
        impl = new SdkApiImpl();
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each building one.
     */
    public static SdkApi getInstance() {
        if (instance == null) {
            synchronized (SdkApi.class) {
                if (instance == null) {
                    instance = new SdkApi();
                }
            }
        }
        return instance;
    }

    @Override
    public void initSdk(Activity activity, IJyInitListener initListener) {
        impl.initSdk(activity, initListener);
    }

    @Override
    public void login(Activity activity, IJyLoginListener listener) {
        impl.login(activity, listener);
    }

    @Override
    public void logout(Activity activity, boolean isRelogin) {
        impl.logout(activity, isRelogin);
    }

    @Override
    public void submitData(Activity activity, JyUserExtraData params) {
        impl.submitData(activity, params);
    }

    @Override
    public void pay(Activity activity, JyPayParams params, IJyPayListener listener) {
        impl.pay(activity, params, listener);
    }


    @Override
    public void exit(Activity activity, IDialogListener listener) {
        impl.exit(activity, listener);
    }

    @Override
    public void initInApplication(Application application) {
        impl.initInApplication(application);
    }

    public void onResume(Activity activity) {
        impl.onResume(activity);
    }

    public void onPause(Activity activity) {
        impl.onPause(activity);
    }

    /**
     * Forwards to the impl, which stops the GameService started during initSdk.
     */
    public void onDestroy(Activity activity) {
        impl.onDestroy(activity);
    }

}
