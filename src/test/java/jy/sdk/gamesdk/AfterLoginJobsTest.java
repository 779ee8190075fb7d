/*
 * Drives the game under Robolectric through login and then checks what runs after it: the init
 * notice, the float button, the heartbeat timer on GameService's handler, notices of three types,
 * the float button's badge and logout. Each test starts the game and logs in through GameTestBase
 * helpers. It then moves the test clock so a heartbeat falls due and waits for the UI to react to
 * notices the fake server has queued. Static state is read by reflection through get, which
 * floatButton, htPending and readAllNotices rest on, and FloatCentreJobsTest reuses floatButton.
 * One test points ApiConstants.AUTH_SERVER_URL at a local HttpServer so it can script the
 * heartbeat replies.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import jy.sdk.GameTestBase;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.example.GameActivity;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.floatview.FloatLayout;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.ui.NoticeH5Fragment;
import jy.sdk.gamesdk.widget.NoticeMarqueeView;

import org.junit.Test;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After login, heartbeat, notices and logout, and the heartbeat and badge rules. */
public class AfterLoginJobsTest extends GameTestBase {

    /**
     * Reads FloatWindowManager's static mFloatLayout, so the owner passed is null; callers then
     * look up the dot and tips views inside it.
     */
    static ViewGroup floatButton() throws Exception {
        return (ViewGroup) get(FloatWindowManager.class, null, "mFloatLayout");
    }

    /**
     * Reads a private field by reflection, with a null owner for static fields. getDeclaredField
     * only searches the given class itself, so the field must be declared there and not in a
     * superclass, or NoSuchFieldException is thrown.
     */
    static Object get(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static boolean htPending() throws Exception {
        // The tests treat a waiting message with code 272 on GameService's static handler as the
        // next heartbeat being scheduled.
        return ((Handler) get(GameService.class, null, "handler")).hasMessages(272);
    }

    /** The next heartbeat falls due (init sets ht to 1 minute). */
    private static void beat() {
        // Moves the test clock one minute, so the tests depend on init having set ht to one
        // minute.
        later(Duration.ofMinutes(1));
    }

    /** The server's unread count back to zero, as if the player had read every notice. */
    @SuppressWarnings("unchecked")
    private static void readAllNotices() throws Exception {
        // Holds the fake server's lock while it copies, since request handling on the server may
        // touch the same sets. Marking every shown notice as clicked leaves nothing unread.
        synchronized (server) {
            ((Set<Integer>) get(server.getClass(), server, "clickedNotices"))
                    .addAll((Set<Integer>) get(server.getClass(), server, "shownNotices"));
        }
    }

    private static boolean clicked(int noticeId) {
        // notice_id is compared as text because the recorded click parameters are string maps.
        return server.noticeClicks().stream().anyMatch(p -> String.valueOf(noticeId).equals(p.get("notice_id")));
    }

    /**
     * Consumes the started intent rather than peeking, so the next call sees the activity started
     * after this one. It fails unless that activity is AccountActivity.
     */
    private static String nextCentreUrl(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    @Test
    public void afterLoginShowsInitNoticeFloatButtonStartsHeartbeatAndOpensCentreForRealName() throws Exception {
        // The notice must be set before startGame so the init reply carries it. The finally block
        // clears it even if startGame throws, so later tests on the same server don't receive it.
        server.setInitNotice(1301, 1, "欢迎来到一区", 0, "");
        GameActivity game;
        try {
            game = startGame();
        } finally {
            server.setInitNotice(1301, 1, "", 0, "");
        }
        // This login is expected to start the account centre by itself, and the wait below is for
        // that start. After it, the notice, the float button and the heartbeat are checked
        // together.
        loginAccount(game, false);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertTrue(NoticeMarqueeView.isShowing);
        assertTrue(FloatWindowManager.hasShowFloatView());
        assertTrue(htPending());
        String url = nextCentreUrl(game);
        // Passing the URL as the message makes a failing assertion print it.
        assertTrue(url, url.startsWith(server.baseUrl() + "/center?") && url.contains("indexType=7"));
    }

    @Test
    public void heartbeatEveryHtMinutesShowsNoticesBadgeAndReportsAnEndedSession() throws Exception {
        GameActivity game = startGame();
        String sid = loginAccount(game, true);
        // The dot view is taken once so that every later wait watches the same view.
        TextView dot = view(floatButton(), "jy_float_dot");
        server.queueNotice(1401, 1, "今晚八点维护", 0, "");
        // Fifty-nine seconds gives no beat and the next second does, which pins the first
        // heartbeat to exactly one minute after login.
        later(Duration.ofSeconds(59));
        assertFalse(NoticeMarqueeView.isShowing);
        later(Duration.ofSeconds(1));
        waitFor(() -> NoticeMarqueeView.isShowing && dot.getVisibility() == View.VISIBLE);

        // A type-2 notice carries an image URL and is expected as NoticeImgFragment rather than
        // the marquee.
        server.queueNotice(1402, 2, server.imageUrl("n1402"), 0, "");
        beat();
        waitFor(() -> fragment(game, "NoticeImgFragment") != null);

        // Once the server ends this session, the next heartbeat reply must reach the game as
        // onLogout false. idle runs the posted removal of the float button.
        server.endSid(sid);
        beat();
        waitFor(() -> game.events.contains("onLogout false"));
        idle();
        assertFalse(FloatWindowManager.hasShowFloatView());
    }

    @Test
    public void heartbeatReplyDecidesWhetherTheNextBeatComes() throws Exception {
        GameActivity game = startGame();
        // Started with no user logged in, the beat must end the chain and not queue another one.
        GameService.startHt();
        beat();
        assertFalse("not logged in: stops", htPending());

        loginAccount(game, true);
        AtomicReference<String> reply = new AtomicReference<>();
        AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system pick a free port. The handler returns whatever reply holds and
        // counts requests, and an empty reply becomes a 503 with no body written.
        HttpServer script = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        script.createContext("/user/ht", ex -> {
            byte[] body = reply.get().getBytes(UTF_8);
            calls.incrementAndGet();
            ex.sendResponseHeaders(body.length == 0 ? 503 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        script.start();
        // The SDK's worker pool is read so the wait below can also require that no worker is
        // running. That makes sure a reply has been fully handled before htPending is checked.
        ThreadPoolExecutor workers = (ThreadPoolExecutor) get(ThreadManager.class, ThreadManager.getInstance(), "executor");
        ApiConstants.AUTH_SERVER_URL = "http://127.0.0.1:" + script.getAddress().getPort();
        try {
            // The replies are paired with the expected next flags. An ok reply reschedules,
            // HF_HB_009 stops the chain, an ok reply carrying a notice reschedules and shows it,
            // and the 503 still reschedules.
            String[] replies = {"{\"status\":\"HF_HB_000\",\"msg\":\"ok\"}", "{\"status\":\"HF_HB_009\"}",
                    "{\"status\":\"HF_HB_000\",\"data\":{\"sdkNotices\":{\"id\":1,\"notice_type\":1,\"notice_content\":\"x\"}}}", ""};
            boolean[] next = {true, false, true, true};
            for (int i = 0; i < replies.length; i++) {
                // This restarts the chain that the second reply stopped. ht is set to 0 first, and
                // beat still moves the clock a full minute.
                if (i == 2) {
                    InitInfo.ht = 0;
                    GameService.startHt();
                }
                reply.set(replies[i]);
                // n is copied into an effectively final local so the lambda can capture it.
                int n = i + 1;
                beat();
                waitFor(() -> calls.get() == n && workers.getActiveCount() == 0);
                // The reply text is the failure message, so a failed step names the reply that
                // caused it.
                assertEquals(replies[i], next[i], htPending());
            }
            // The notice from the third reply must show, and HF_HB_009 must not have logged the
            // player out.
            waitFor(() -> NoticeMarqueeView.isShowing);
            assertFalse(game.events.contains("onLogout false"));
        } finally {
            script.stop(0);
        }
    }

    @Test
    public void badgeHidesWithNoneShowsNewCountWithTipsAndOldCountWithout() throws Exception {
        GameActivity game = startGame();
        loginAccount(game, true);
        // Clearing unread first makes the first beat report nothing new, so the dot is expected to
        // end hidden.
        readAllNotices();
        TextView dot = view(floatButton(), "jy_float_dot");
        View tips = view(floatButton(), "jy_float_tips");
        FloatWindowManager.checkRedDot(1, 7);
        beat();
        waitFor(() -> dot.getVisibility() == View.GONE);

        // One new notice makes the tips visible with a dot that has empty text. A second notice
        // turns the dot's text into the count "2".
        server.queueNotice(1501, 2, server.imageUrl("n1501"), 0, "");
        beat();
        waitFor(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("", dot.getText().toString());
        server.queueNotice(1502, 2, server.imageUrl("n1502"), 0, "");
        beat();
        waitFor(() -> "2".equals(dot.getText().toString()));

        // Once the tips are closed, a further beat keeps the old count of 2 on the dot but must
        // not bring the tips back.
        FloatLayout.closeNewtips();
        FloatWindowManager.checkRedDot(1, 7);
        beat();
        waitFor(() -> "2".equals(dot.getText().toString()));
        assertEquals(View.GONE, tips.getVisibility());
    }

    @Test
    public void noticesShowByTypeAndAClickOpensTheCentreAndTellsTheServer() throws Exception {
        GameActivity game = startGame();
        loginAccount(game, true);
        // A type-1 notice with a 1 flag and ext act1701 shows as a marquee. Clicking it hides it,
        // opens the centre with indexType=6&ext=act1701 and reports the click to the server.
        server.queueNotice(1701, 1, "双倍经验活动", 1, "act1701");
        beat();
        waitFor(() -> NoticeMarqueeView.isShowing);
        ((View) get(NoticeMarqueeView.class, null, "noticeMarqueeView")).performClick();
        assertFalse(NoticeMarqueeView.isShowing);
        assertTrue(nextCentreUrl(game).contains("indexType=6&ext=act1701"));
        waitFor(() -> clicked(1701));

        server.queueNotice(1704, 1, "补偿已发放", 1, "act1704");
        beat();
        waitFor(() -> NoticeMarqueeView.isShowing);
        View marquee = (View) get(NoticeMarqueeView.class, null, "noticeMarqueeView");
        // The marquee is taken out of the window before the click. The click must still hide it
        // and open the centre without failing on the missing window.
        game.getWindowManager().removeViewImmediate(marquee);
        marquee.performClick();
        assertFalse("window already gone", NoticeMarqueeView.isShowing);
        assertTrue(nextCentreUrl(game).contains("ext=act1704"));

        server.queueNotice(1702, 2, server.imageUrl("n1702"), 1, "act1702");
        beat();
        waitFor(() -> fragment(game, "NoticeImgFragment") != null);
        // Clicking the image closes its fragment and opens the centre with that notice's ext.
        view(fragment(game, "NoticeImgFragment").getView(), "iv_notice_img").performClick();
        idle();
        assertNull(fragment(game, "NoticeImgFragment"));
        assertTrue(nextCentreUrl(game).contains("ext=act1702"));
        waitFor(() -> clicked(1702));

        // The H5 page lives on the server's own base URL. Links on that site must stay in the
        // WebView (false), while links elsewhere are handed out as a view intent (true).
        String page = server.baseUrl() + "/agreement?h5=1703";
        server.queueNotice(1703, 3, page, 0, "");
        beat();
        waitFor(() -> fragment(game, "NoticeH5Fragment") != null);
        NoticeH5Fragment h5 = fragment(game, "NoticeH5Fragment");
        WebView web = (WebView) ((ViewGroup) view(h5.getView(), "fl_content")).getChildAt(0);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, server.baseUrl() + "/agreement?h5=1703&page=2"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.test/gift"));
        assertEquals("https://elsewhere.test/gift", shadowOf(game).getNextStartedActivity().getDataString());
        // A touch-up on the page is what reports notice 1703 as clicked, even though its flag is
        // 0.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> clicked(1703));
        // The JavaScript interface named android is the fragment itself, so its bridge methods can
        // be called directly.
        NoticeH5Fragment bridge = (NoticeH5Fragment) shadowOf(web).getJavascriptInterface("android");
        bridge.gotoAccountCenter(3);
        assertTrue(nextCentreUrl(game).contains("indexType=3"));
        bridge.closeWebView();
        idle();
        assertNull(fragment(game, "NoticeH5Fragment"));
    }

    @Test
    public void logoutReportsToGameRemovesFloatStopsHeartbeatAndNextLoginShowsMainScreen() throws Exception {
        GameActivity game = startGame();
        loginAccount(game, true);
        // logout(true) must reach the game as onLogout true. After idle, the float button is gone
        // and no heartbeat is pending.
        game.logout(true);
        assertTrue(game.events.contains("onLogout true"));
        idle();
        assertFalse(FloatWindowManager.hasShowFloatView());
        assertFalse(htPending());
        // The next login must open the main login screen and not auto-login.
        Activity again = openLogin(game);
        assertNotNull(fragment(again, "LoginMainFragment"));
        assertNull(fragment(again, "AutoLoginFragment"));
    }
}
