/*
 * Checks what the SDK passes to AppLog once reporting is on. That covers lifecycle calls from the
 * game and the welcome-screen proxy, plus register, login, role and purchase events. It also
 * checks the sub-channel swap and the device ids sent to the server. Each test turns reporting on
 * with an APK entry and reads AppLog.EVENTS, clearing it before the part it checks.
 */
package jy.sdk.channel.jy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bytedance.applog.AppLog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import jy.sdk.GameTestBase;
import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.example.GameActivity;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.PayActivity;
import jy.sdk.gamesdk.floatview.FloatWindowManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lifecycle, welcome-screen proxy and Toutiao reporting. */
public class ReportingJobsTest extends GameTestBase {

    /** A new number logs in on the phone tab, as a person does it. */
    private void phoneLogin(GameActivity game, String phone) {
        Activity login = openLogin(game);
        View tab = fragment(login, "LoginMainFragment").getView();
        ((EditText) view(tab, "et_jy_login_phone")).setText(phone);
        view(tab, "btn_countdown_jy").performClick();
        // The stub keeps the last code issued for the number, so its presence means the send
        // request was answered.
        waitFor(() -> server.lastCode(phone) != null);
        ((EditText) view(tab, "et_jy_login_vercode")).setText(server.lastCode(phone));
        ((CheckBox) view(tab, "cb_agree_pro_jy")).setChecked(true);
        view(tab, "tv_login_submit_jy").performClick();
        // The login screen finishing marks a completed login.
        waitFor(login::isFinishing);
    }

    private static void waitForEvent(String prefix) {
        // Matches by prefix because events carry values after their name.
        waitFor(() -> AppLog.EVENTS.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    @Test
    public void lifecycleIsForwardedAndDestroyClearsStateAndStopsService() throws Exception {
        InitJobsTest.installApk(app, null, "META-INF/jytoutiao_game_ttch_4567");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        waitFor(() -> !game.events.isEmpty());
        phoneLogin(game, "13922220022");
        // Waits for every login reply, so the float button check sees the final state.
        workersDone();
        assertTrue(FloatWindowManager.hasShowFloatView());

        // Cleared so only the following pause and resume are compared.
        AppLog.EVENTS.clear();
        controller.pause().resume();
        assertEquals("[onPause " + GameActivity.class.getName() + ", onResume " + GameActivity.class.getName() + "]", AppLog.EVENTS.toString());

        // The full teardown must clear the current user, hide the float button and stop
        // GameService.
        controller.pause().stop().destroy();
        assertNull(GameService.currentUser);
        assertFalse(FloatWindowManager.hasShowFloatView());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(GameService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void welcomeScreenProxyReachesAppLogWhenReportingIsOn() throws Exception {
        InitJobsTest.installApk(app, null, "META-INF/jytoutiao_game_ttch_4567");
        GameActivity game = startGame();
        AppLog.EVENTS.clear();
        // Calls the proxy directly, with the game activity as the welcome screen.
        game.sdk.getProxy().welcomeActivityOnPause(game);
        game.sdk.getProxy().welcomeActivityOnResume(game);
        assertEquals("[onPause " + GameActivity.class.getName() + ", onResume " + GameActivity.class.getName() + "]", AppLog.EVENTS.toString());
    }

    @Test
    public void reportingStartsFromApkEntryConvertsSubChannelAndSendsGameEvents() throws Exception {
        // The stub maps tt_sub_24 to ch_tt_24; the zip comment carries tt_sub_24, and after init
        // INFChannel reports ch_tt_24.
        server.addSubChannel("tt_sub_24", "ch_tt_24");
        InitJobsTest.installApk(app, "tt_sub_24", "META-INF/jytoutiao_game_ttch_4567");
        GameActivity game = startGame();
        assertEquals("initSuc", game.events.get(0));
        assertTrue(AppLog.EVENTS.get(0), AppLog.EVENTS.get(0).startsWith("init aid=4567 channel=ttch "));
        assertEquals("ch_tt_24", INFChannel.getChannel(app));
        // JSON holding AppLog's device id under did.
        String ids = INFChannel.getOtherSubServerInfo();
        assertEquals(AppLog.getDid(), new JSONObject(ids).getString("did"));

        // Uploads made before login are skipped, so only this login's reports are checked.
        int before = server.uploads().size();
        phoneLogin(game, "13924240024");
        waitForEvent("login ");
        assertTrue(AppLog.EVENTS.toString(), AppLog.EVENTS.contains("register method=phoneReg success=true"));
        assertTrue(AppLog.EVENTS.contains("login method=loginSucc success=true"));
        // Every optCode 10 upload must carry the same id JSON and the mapped channel.
        waitFor(() -> server.uploads().stream().skip(before).anyMatch(u -> "10".equals(u.get("optCode"))));
        for (Map<String, String> upload : server.uploads().subList(before, server.uploads().size())) {
            if ("10".equals(upload.get("optCode"))) {
                assertEquals(ids, upload.get("otherSubServerInfo"));
                assertEquals("ch_tt_24", upload.get("channel"));
            }
        }

        // A role-creation event and a level event with level 7 follow, along with a roleInfo event
        // carrying roleId 10001.
        game.submitData(2, 1);
        game.submitData(4, 7);
        assertTrue(AppLog.EVENTS.contains("create_gamerole role=勇者"));
        assertTrue(AppLog.EVENTS.stream().anyMatch(e -> e.startsWith("onEventV3 roleInfo ") && e.contains("\"roleId\":\"10001\"")));
        assertTrue(AppLog.EVENTS.contains("update_level level=7"));

        // The purchase event later reports amount=6 for this 600.
        game.pay("rep_order_24", 600, "礼包");
        Intent page = shadowOf(game).getNextStartedActivity();
        // Loads the pay page, then confirms the order straight on the stub so the server treats it
        // as paid.
        fetch(page.getStringExtra("url"));
        fetch(server.baseUrl() + "/pay/confirm?order=rep_order_24");
        // The pay screen runs its whole lifecycle, from the page's intent through to destroy.
        Robolectric.buildActivity(PayActivity.class, page).setup().pause().stop().destroy();
        // Moves the main clock 1.5 s so delayed work posted after the screen closes runs before
        // the purchase event is awaited.
        later(Duration.ofMillis(1500));
        waitForEvent("purchase ");
        assertTrue(AppLog.EVENTS.toString(), AppLog.EVENTS.contains("purchase type=rep_order_24 name=礼包 id=p600 num=1 channel= currency=CNY success=true amount=6"));

        game.logout(false);
        // Logout clears the AppLog user id, recorded as setUserUniqueID null.
        assertTrue(AppLog.EVENTS.contains("setUserUniqueID null"));
    }

    private static void fetch(String url) throws Exception {
        // Reads the whole body, so the stub has fully handled the request before the test goes on.
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        }
    }
}
