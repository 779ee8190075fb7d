/*
 * Runs the demo end to end under Robolectric: a local server stub answers the SDK's requests, the
 * test supplies what a device would provide, and GameActivity is then driven through init and
 * login. Both base addresses are pointed at the stub before the activity is built, because
 * GameActivity.onCreate starts init right away. Init replies arrive on an SDK worker thread, so
 * waitFor polls the event list while draining the main looper. The stub is stopped in finally,
 * even when an assertion fails.
 */
package jy.sdk.example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.okdownload.OkDownloadProvider;

import java.util.List;
import java.util.function.BooleanSupplier;

import jy.sdk.common.abs.ComConstants;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.stub.JyServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 示例的启动：服务器替身 + Robolectric宿主 + 示例游戏。
 * mvn -B test -Dtest=ExampleStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void run() throws Exception {
        JyServerStub server = JyServerStub.start("10003", "demo_app_key_10003");
        try {
            ComConstants.BASE_USER = server.baseUrl();
            ComConstants.BASE_PAY = server.baseUrl();
            // 设备本来会给的：电话权限、manifest里的下载provider、存储空间
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            Robolectric.setupContentProvider(OkDownloadProvider.class, "jy.sdk.gamesdk.com.liulishuo.okdownload");
            // Reports 1024 total, free and available blocks for the upload directory, so storage
            // queries there see free space instead of zero.
            ShadowStatFs.registerStats(app.getExternalFilesDir("upload"), 1024, 1024, 1024);

            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // If nothing arrives within waitFor's 20 s, the list is still empty and the get(0)
            // below throws before the assertion runs.
            waitFor(() -> !game.events.isEmpty());
            System.out.println("[example] 初始化结果: " + game.events.get(0));
            // The first event is used as the failure message, so a failed init shows its text,
            // such as "initFailed ...".
            assertTrue(game.events.get(0), game.events.contains("initSuc"));

            game.login();
            Intent next = shadowOf(game).getNextStartedActivity();
            assertNotNull("登录界面未打开", next);
            Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            // Runs tasks still queued on the main looper, such as fragment commits from onCreate,
            // before the fragments are listed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("[example] 登录界面已打开: " + LoginActivity.class.getSimpleName() + " 显示 " + names(login.getFragmentManager().getFragments()));
        } finally {
            server.stop();
        }
    }

    /**
     * Flattens a fragment tree recursively: fragment A holding child B, followed by sibling C,
     * gives "A > B C"; an empty list gives "".
     */
    private static String names(List<Fragment> fragments) {
        StringBuilder sb = new StringBuilder();
        for (Fragment f : fragments) {
            sb.append(f.getClass().getSimpleName());
            List<Fragment> children = f.getChildFragmentManager().getFragments();
            if (!children.isEmpty()) {
                sb.append(" > ").append(names(children));
            }
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    /** SDK的网络回调在它自己的工作线程上：等一会儿，再让主线程跑完投递给它的任务 */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Polls every 50 ms until done or until 20 s pass; on timeout it returns quietly and
        // leaves the check to the caller.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
