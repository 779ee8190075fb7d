/*
 * Acts as a game that integrates the SDK: it creates one sdk object, starts init in onCreate, and
 * exposes login, role report, pay, logout and exit as plain methods the test can call. Every
 * callback goes through report, which prints it and appends it to events in arrival order. Each
 * Activity lifecycle and result callback is forwarded to sdk together with this activity, after
 * the framework's own handling except for back presses. The sid field links a login to the role
 * reports that follow it.
 */
package jy.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jy.sdk.channel.jy.Jy;
import jy.sdk.common.abs.innercallbacks.IinitListener;
import jy.sdk.common.abs.innercallbacks.IloginStateListener;
import jy.sdk.common.abs.innercallbacks.IpayListener;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * 示例游戏：只做游戏接入SDK要做的事，并打印SDK给回的每个回调
 */
public class GameActivity extends Activity {
    /**
     * One instance per activity; every forwarded call below goes to this object.
     */
    public final Jy sdk = new Jy();
    /** SDK给回的回调，按到达顺序 */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Empty until onLoginSuc stores the returned sid, and reset to "" on logout; submitData sends
     * whatever it holds at that moment, so a report made before login carries "". A success map
     * without a "sid" key leaves it null.
     */
    public String sid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application is handed over before init, and both calls happen in every onCreate, so
        // a recreated activity starts init again.
        sdk.onCreate(getApplication());
        sdk.init(this, new IinitListener() {
            @Override
            public void initSuc(Map<String, String> param) {
                report("initSuc");
            }

            @Override
            public void initFailed(String reason) {
                report("initFailed " + reason);
            }
        });
    }

    public void login() {
        sdk.login(this, new IloginStateListener() {
            @Override
            public void onLoginSuc(HashMap<String, String> param, Object extra) {
                sid = param.get("sid");
                report("onLoginSuc " + sid);
            }

            @Override
            public void onLoginFailed(String failed) {
                report("onLoginFailed " + failed);
            }

            @Override
            public void onLogout(boolean tologinUI) {
                sid = "";
                report("onLogout " + tologinUI);
            }
        });
    }

    /** 角色上报：2创建角色 3进入游戏 4升级 */
    public void submitData(int dataType, int roleLevel) {
        JyUserExtraData data = new JyUserExtraData();
        // dataType uses the codes in the method comment: submitData(3, 10) reports entering the
        // game at role level 10.
        data.setDataType(dataType);
        data.setJyUid(sid);
        data.setRoleId("10001");
        data.setRoleName("勇者");
        data.setServerId(1);
        data.setServerName("一区");
        data.setRoleLevel(roleLevel);
        sdk.submitData(this, data);
    }

    public void pay(String orderId, int priceFen, String productName) {
        JyPayParams params = new JyPayParams();
        // The order id is wrapped in JyOrder and echoed in both pay result events, so several
        // payments can be told apart in events.
        params.setJyOrder(new JyPayParams.JyOrder(orderId));
        params.setTotalPrice(priceFen);
        params.setProductName(productName);
        // The product id is built from the price: 600 gives "p600".
        params.setProductId("p" + priceFen);
        params.setBuyNum(1);
        params.setServerId("1");
        params.setRoleId("10001");
        sdk.pay(this, params, new IpayListener() {
            @Override
            public void onPaySuc(String msg) {
                report("onPaySuc " + orderId);
            }

            @Override
            public void onPayFail(String msg) {
                report("onPayFail " + orderId);
            }
        });
    }

    public void logout(boolean relogin) {
        sdk.logout(this, relogin);
    }

    public void exit() {
        // The lambda implements IDialogListener.clickConfirm; the activity is finished only when
        // that method is called.
        sdk.exit(this, () -> {
            report("clickConfirm");
            finish();
        });
    }

    /**
     * Can be called off the main thread, which is why events is a CopyOnWriteArrayList that the
     * test thread reads while callbacks append to it.
     */
    private void report(String event) {
        System.out.println("[game] " + event);
        events.add(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(this, intent);
    }

    @Override
    public void onBackPressed() {
        // This is the only override that calls sdk before super; the default super.onBackPressed
        // finishes the activity, so sdk sees the press first.
        sdk.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        sdk.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
