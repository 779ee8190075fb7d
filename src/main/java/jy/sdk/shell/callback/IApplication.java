/*
 * Application-level hooks, each given the Application. onAttachBaseContext also gets the base
 * context being attached, which happens before onCreate.
 */
package jy.sdk.shell.callback;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application生命周期回调
 */
public interface IApplication {
    void onCreate(Application application);

    void onAttachBaseContext(Application application, Context context);

    void onConfigurationChanged(Application application, Configuration configuration);

    void onTerminate(Application application);
}
