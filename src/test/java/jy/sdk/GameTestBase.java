/*
 * Gives every test the same starting point. freshProcess resets each static the SDK keeps and
 * points its base URLs at one JyServerStub. settle waits out worker threads and removes leftover
 * windows. Helpers such as startGame, openLogin and loginAccount drive the real screens. The core
 * is waitFor: SDK network replies arrive on ThreadManager threads and post to the main thread, so
 * it polls a condition while draining the main looper.
 */
package jy.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bytedance.applog.AppLog;
import com.liulishuo.okdownload.OkDownloadProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import jy.sdk.common.abs.ComConstants;
import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.example.GameActivity;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.db.ApkAdDbUtils;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.widget.NoticeMarqueeView;
import jy.sdk.stub.JyServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every job test: one server stand-in for the whole run, a fresh device
 * (Robolectric gives each test a new application, preferences and files), the SDK's process-wide
 * state as a new process has it, and the example game as the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Static so the stub and its accounts outlive each test; tests use fresh account names so they
     * do not clash.
     */
    protected static JyServerStub server;
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        // Started lazily by the first test in the JVM and never stopped here.
        if (server == null) {
            server = JyServerStub.start("10003", "demo_app_key_10003");
        }
        // Init may replace these from its reply, so both go back to the stub before every test.
        ComConstants.BASE_USER = server.baseUrl();
        ComConstants.BASE_PAY = server.baseUrl();
        // Server-sent addresses and settings return to their start values, so one test's init
        // reply cannot steer the next.
        ApiConstants.AUTH_SERVER_URL = null;
        ApiConstants.PAY_SERVER_URL = null;
        ApiConstants.BUOY_CENTER = "";
        GameService.currentUser = null;
        GameService.initInfo = null;
        GameService.last_NoticeUnreadNum = 0;
        InitInfo.app_token_account = null;
        InitInfo.initNotice = null;
        InitInfo.userpro = null;
        InitInfo.querySum = 3;
        InitInfo.ht = 5;
        INFChannel.setCustomChannel("");
        INFChannel.setOtherSubServerInfo("");
        LoginActivity.cpActivity = null;
        FloatWindowManager.hide();
        AppLog.EVENTS.clear();
        // Clears the cached instance fields, so no DB helper built on an earlier test's
        // application survives.
        setStatic(UserDbUtils.class, "instance", null);
        setStatic(ApkAdDbUtils.class, "instance", null);
        // FileProvider keeps each authority's folders for the process; Robolectric gives every test new ones
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        // Robolectric's application for this test; each test gets a new one.
        app = RuntimeEnvironment.getApplication();
        ResUtils.init(app);
        // Granted by default so init does not stop to ask; InitJobsTest denies it where the
        // request itself is under test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Creates and attaches OkDownloadProvider under this authority, as the platform would at
        // app start.
        Robolectric.setupContentProvider(OkDownloadProvider.class, "jy.sdk.gamesdk.com.liulishuo.okdownload");
        // Registers plenty of free space for the upload folder, so space checks on it see room.
        ShadowStatFs.registerStats(app.getExternalFilesDir("upload"), 100000, 100000, 100000);
    }

    /** The SDK's worker threads done and its windows closed, so nothing reaches the next test. */
    @After
    public void settle() throws Exception {
        // Workers finish first, so their posted callbacks cannot open windows after these are
        // closed.
        workersDone();
        FloatWindowManager.hide();
        Field marqueeField = NoticeMarqueeView.class.getDeclaredField("noticeMarqueeView");
        marqueeField.setAccessible(true);
        View marquee = (View) marqueeField.get(null);
        // Removed only while still attached, because WindowManager.removeView throws for a view it
        // does not hold.
        if (marquee != null && marquee.isAttachedToWindow()) {
            ((WindowManager) marquee.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(marquee);
        }
        marqueeField.set(null, null);
        NoticeMarqueeView.isShowing = false;
        // A last idle runs anything the removals posted.
        idle();
    }

    /** The SDK's requests answered and what they posted to the main thread run. */
    protected static void workersDone() throws Exception {
        Field field = ThreadManager.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor workers = (ThreadPoolExecutor) field.get(ThreadManager.getInstance());
        // Both checks are needed: activeCount misses queued tasks, and taskCount counts them until
        // they complete.
        waitFor(() -> workers.getActiveCount() == 0 && workers.getTaskCount() == workers.getCompletedTaskCount());
    }

    /**
     * Writes a static field by reflection, private or not; passing null clears it.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The example game started and its init answered. */
    protected GameActivity startGame() {
        // setup() runs create, start and resume. The game's first event is the init result, so a
        // non-empty list means init has answered.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> !game.events.isEmpty());
        return game;
    }

    /** The game's login call, with the login screen it starts. */
    protected Activity openLogin(GameActivity game) {
        game.login();
        return startNext(game);
    }

    /** A new account logged in through the account tab, auto login on; a real-named one opens no account centre. */
    protected String loginAccount(GameActivity game, boolean realName) {
        // Eight digits from nanoTime, zero padded. 1234567890123 % 100000000 gives u67890123 and
        // 42 gives u00000042, so names rarely repeat on the shared stub.
        String name = String.format("u%08d", System.nanoTime() % 100000000);
        server.addAccount(name, "pw2468");
        if (realName) {
            server.markRealName(name);
        }
        // The login screen opens on LoginMainFragment. Its account button swaps in the account
        // tab, which is found afterwards under tag "tag" in the child fragment manager.
        Fragment main = fragment(openLogin(game), "LoginMainFragment");
        view(main.getView(), "jy_game_sdk_account_login_btn").performClick();
        // Lets the fragment transaction commit before the tab is looked up.
        idle();
        View tab = main.getChildFragmentManager().findFragmentByTag("tag").getView();
        ((EditText) view(tab, "et_accountlogin_account_jy")).setText(name);
        ((EditText) view(tab, "et_accountlogin_pw_jy")).setText("pw2468");
        ((CheckBox) view(tab, "cb_agree_pro_jy")).setChecked(true);
        ((CheckBox) view(tab, "cb_auto_login_jy")).setChecked(true);
        view(tab, "tv_login_submit_jy").performClick();
        // A login counts as done only when all of these hold: the game's callback with this sid,
        // the float button, and the SDK's current user holding the same sid.
        waitFor(() -> game.events.contains("onLoginSuc " + game.sid) && FloatWindowManager.hasShowFloatView()
                && GameService.currentUser != null && game.sid.equals(GameService.currentUser.getSid()));
        return game.sid;
    }

    /** Starts the activity that {@code from} asked for (Robolectric only records it). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Activity from) {
        // Robolectric records startActivity instead of running it; this takes the next recorded
        // intent and removes it from the record.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        // An intent without a component fails here, since the class to build comes from the
        // component name.
        assertNotNull(next.toString(), next.getComponent());
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            T started = Robolectric.buildActivity(type, next).setup().get();
            idle();
            return started;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The SDK's network callbacks run on its worker threads: wait for them, running the main thread's work. */
    protected static void waitFor(BooleanSupplier done) {
        // Twenty seconds in all, checked every 20 ms. Each round idles the main looper, so work
        // posted by worker threads runs and can make the condition true.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // Checked before sleeping, so a condition that never holds fails after about 20 s
            // instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    protected static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main thread's clock on (heartbeat, pay polling, float button timers). */
    protected static void later(Duration time) {
        // Advances the main clock and runs tasks as they fall due. For example, later(1500 ms)
        // fires anything posted with a 1 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The fragment shown with this tag, in the activity or inside one of its fragments. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(Activity activity, String tag) {
        // Searches only the activity's own fragment manager, so a fragment in a child manager
        // comes back null.
        Fragment found = activity.getFragmentManager().findFragmentByTag(tag);
        return (T) found;
    }

    /** A view of an SDK screen, by the name the SDK finds it by. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(View root, String idName) {
        // Resolves the id by resource name through ResUtils. The test fails, naming the id, when
        // the view is missing.
        T found = root.findViewById(ResUtils.getInstance().getIdResByName(idName));
        assertNotNull(idName, found);
        return found;
    }
}
