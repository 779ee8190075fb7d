/*
 * Tests role reports, payment through PayActivity with order polling in the Jy channel, the exit
 * dialog and the device's stored account list. The fake server records role reports and serves pay
 * pages. serverPage visits its confirm or cancel path to decide an order's outcome, then
 * destroying the pay page and advancing the clock lets Jy query that order. rolesByLevel and
 * queryQueued read back what was sent or scheduled, and exitDialog opens the exit fragment afresh
 * each time.
 */
package jy.sdk.gamesdk;

import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jy.sdk.GameTestBase;
import jy.sdk.channel.jy.Jy;
import jy.sdk.example.GameActivity;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.activity.PayActivity;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.entity.UserInfo;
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

/** Role report, pay and exit, and the rules they rest on. */
public class RolePayExitJobsTest extends GameTestBase {

    /**
     * Keeps only this login's reports and maps roleLevel to dataType. A later report at the same
     * level overwrites an earlier one.
     */
    private Map<String, String> rolesByLevel(String sid) {
        Map<String, String> found = new HashMap<>();
        for (Map<String, String> role : server.roles()) {
            if (sid.equals(role.get("userId"))) {
                found.put(role.get("roleLevel"), role.get("dataType"));
            }
        }
        return found;
    }

    @Test
    public void roleReportIsSentAndShownInAccountCentre() throws Exception {
        GameActivity game = startGame();
        String sid = loginAccount(game, false);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        AccountActivity centre = startNext(game);

        // The centre is already running when the role is reported, yet getRoleInfo must show the
        // new role.
        game.submitData(3, 7);

        assertEquals("勇者", GameService.currentUser.getExtraData().getRoleName());
        JSONObject info = new JSONObject(centre.getRoleInfo());
        assertEquals("10001", info.getString("roleId"));
        assertEquals("一区", info.getString("serverName"));
        // Submit type 3 is sent with dataType "1".
        waitFor(() -> "1".equals(rolesByLevel(sid).get("7")));
    }

    @Test
    public void roleReportMapsTypesAndSkipsOthers() {
        GameActivity game = startGame();
        String sid = loginAccount(game, true);

        // Types 1 and 5 are skipped, so no extra data is stored. Types 2 and 4 are sent as
        // dataType 2 and 3, and the stored role holds level 14 from the last one.
        game.submitData(1, 11);
        game.submitData(5, 15);
        assertNull(GameService.currentUser.getExtraData());
        game.submitData(2, 12);
        game.submitData(4, 14);
        assertEquals(14, GameService.currentUser.getExtraData().getRoleLevel());

        // Waiting for two entries and then comparing the whole map shows that levels 11 and 15
        // never reached the server.
        waitFor(() -> rolesByLevel(sid).size() >= 2);
        Map<String, String> sent = new HashMap<>();
        sent.put("12", "2");
        sent.put("14", "3");
        assertEquals(sent, rolesByLevel(sid));
    }

    /** The game's pay call with its PayActivity, the order page fetched as the WebView would. */
    private ActivityController<PayActivity> pay(GameActivity game, String order) throws Exception {
        game.pay(order, 600, "60钻石");
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        // Fetches the order page as the WebView would and requires it to offer "confirm".
        try (InputStream page = new URL(next.getStringExtra("url")).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("confirm"));
        }
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(PayActivity.class, next).setup();
    }

    private static void serverPage(String path) throws Exception {
        // Only opening and closing the URL is enough for the server to record that order's
        // outcome.
        new URL(server.baseUrl() + path).openStream().close();
    }

    @Test
    public void payReportsPaidOrderAfterPageCloses() throws Exception {
        GameActivity game = startGame();
        loginAccount(game, true);
        String order = "paid" + System.nanoTime();

        ActivityController<PayActivity> page = pay(game, order);
        serverPage("/pay/confirm?order=" + order);
        // Closing the page starts the order query, which after 1.5 s reports onPaySuc.
        page.destroy();
        later(Duration.ofMillis(1500));

        waitFor(() -> game.events.contains("onPaySuc " + order));
    }

    /** Whether the next order query is waiting on Jy's handler. */
    private static boolean queryQueued(GameActivity game) {
        try {
            Field handler = Jy.class.getDeclaredField("mHandler");
            handler.setAccessible(true);
            // A pending query shows as message 0x0111 on Jy's mHandler. Reflection errors become
            // test failures.
            return ((Handler) handler.get(game.sdk)).hasMessages(0x0111);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void payPollingEndsOnFailedOrAfterQuerySumPendingTries() throws Exception {
        // querySum is set to 1 before start and must read 3 after login, which overwrites it.
        InitInfo.querySum = 1;
        GameActivity game = startGame();
        String nologin = "nologin" + System.nanoTime();
        // Without a login, pay starts nothing and fails at once.
        game.pay(nologin, 600, "60钻石");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(game.events.contains("onPayFail " + nologin));

        loginAccount(game, true);
        assertEquals(3, InitInfo.querySum);
        String cancelled = "cancel" + System.nanoTime();
        ActivityController<PayActivity> page = pay(game, cancelled);
        serverPage("/pay/cancel?order=" + cancelled);
        page.destroy();
        later(Duration.ofMillis(1500));
        waitFor(() -> game.events.contains("onPayFail " + cancelled));

        String pending = "pending" + System.nanoTime();
        pay(game, pending).destroy();
        // With querySum 3, a pending order re-queues after the first and second queries. The third
        // reports onPayFail, queues nothing more and never reports success.
        for (int tries = 1; tries < 3; tries++) {
            later(Duration.ofMillis(1500));
            waitFor(() -> queryQueued(game) || game.events.contains("onPayFail " + pending));
            assertFalse("failed after " + tries + " tries", game.events.contains("onPayFail " + pending));
        }
        later(Duration.ofMillis(1500));
        waitFor(() -> game.events.contains("onPayFail " + pending));
        assertFalse(queryQueued(game));
        assertFalse(game.events.stream().anyMatch(e -> e.startsWith("onPaySuc")));
    }

    private Fragment exitDialog(GameActivity game) {
        // idle lets the dialog fragment attach under the tag SdkApiImpl.
        game.exit();
        idle();
        return fragment(game, "SdkApiImpl");
    }

    @Test
    public void exitShowsAdOpensGiftAndClearsState() {
        GameActivity game = startGame();
        loginAccount(game, true);
        assertTrue(FloatWindowManager.hasShowFloatView());

        Fragment dialog = exitDialog(game);
        ImageView ad = view(dialog.getView(), "iv_ad");
        waitFor(() -> ad.getDrawable() != null);
        // The gift link opens the centre with indexType=1.
        view(dialog.getView(), "tv_gift").performClick();
        Intent centre = shadowOf(game).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), centre.getComponent().getClassName());
        assertTrue(centre.getStringExtra("url").contains("indexType=1&"));

        // Confirming exit reaches the game as clickConfirm, clears currentUser and removes the
        // float button.
        view(exitDialog(game).getView(), "tv_exit").performClick();
        assertTrue(game.events.contains("clickConfirm"));
        assertNull(GameService.currentUser);
        assertFalse(FloatWindowManager.hasShowFloatView());
    }

    @Test
    public void exitLinksOpenAccountCentreOnlyWhenLoggedIn() {
        GameActivity game = startGame();
        // With no one logged in, neither link starts an activity.
        view(exitDialog(game).getView(), "tv_gift").performClick();
        view(exitDialog(game).getView(), "tv_introduction").performClick();
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());

        loginAccount(game, true);
        view(exitDialog(game).getView(), "tv_introduction").performClick();
        assertTrue(shadowOf(game).getNextStartedActivity().getStringExtra("url").contains("indexType=5&"));
    }

    /** The device's account list as login (GameService.syncUser) and the history list's delete use it. */
    @Test
    public void userDbKeepsAccountsInOrderAndUpdatesPasswords() {
        // A repeated name updates its row in place, so alpha1 stays first with p3. beta22 keeps p2
        // because an empty password does not replace the stored one.
        UserDbUtils.init(app);
        UserDbUtils db = UserDbUtils.getInstance();
        GameService.syncUser(app, "alpha1", "p1", "s1", false);
        GameService.syncUser(app, "beta22", "p2", "s2", false);
        GameService.syncUser(app, "alpha1", "p3", "s3", false);
        GameService.syncUser(app, "beta22", "", "s4", false);

        List<UserInfo> users = db.queryUser();
        assertEquals(2, users.size());
        assertEquals("alpha1", users.get(0).getUserName());
        assertEquals("p3", users.get(0).getPassword());
        assertEquals("p2", users.get(1).getPassword());

        // queryByUsername reports whether the name is stored, and deleting by name leaves one
        // account.
        db.deleteByUserName("alpha1");
        assertFalse(db.queryByUsername("alpha1"));
        assertTrue(db.queryByUsername("beta22"));
        assertEquals(1, db.queryUser().size());
    }
}
