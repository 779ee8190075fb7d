/*
 * Drives the example game's login flows end to end under Robolectric: each test starts the game,
 * opens LoginActivity through login(), finds the fragment now on screen, types into and clicks its
 * views by resource-id name, then checks toasts, the server's record of the session's account and
 * the game's event list. login() wraps the SDK's static login listener so that registration events
 * and premature success calls land in that list. events() waits for a given count, lets worker
 * threads and the looper settle, and trims sids off. The fragment helpers see only added,
 * non-hidden fragments, so a screen replaced by another reads as null.
 */
package jy.sdk.gamesdk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jy.sdk.GameTestBase;
import jy.sdk.example.GameActivity;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.ISdkApi;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.entity.UserInfo;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.ScreenShot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screens as the example game opens them, against the server stand-in. */
public class LoginJobsTest extends GameTestBase {

    /**
     * The game's login call; LoginActivity's listener also notes onReg among the game's events, and a
     * success that reaches the game before the SDK holds that sid (a game pays or reports its role right then).
     */
    private LoginActivity login(GameActivity game) throws Exception {
        // game.login() runs first, so the static listener read next is the one in place once the
        // game has asked to log in; the proxy wraps that instance.
        game.login();
        Field field = LoginActivity.class.getDeclaredField("loginListener");
        field.setAccessible(true);
        ISdkApi.IJyLoginListener sdk = (ISdkApi.IJyLoginListener) field.get(null);
        field.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ISdkApi.IJyLoginListener.class}, (p, m, a) -> {
            // Only the first argument is kept, giving entries such as "onReg phone" or "onReg
            // fast" that the tests match whole.
            if (m.getName().equals("onReg")) {
                game.events.add("onReg " + a[0]);
            }
            // Any "SDK's user not yet" entry joins the game's events, so it breaks every exact
            // event-list assertion whenever onLoginSuc arrives while GameService.currentUser is
            // null or still carries another sid.
            if (m.getName().equals("onLoginSuc") && (GameService.currentUser == null || !a[0].equals(GameService.currentUser.getSid()))) {
                game.events.add("SDK's user not yet " + a[0]);
            }
            // Forwarding by reflection keeps the SDK's own handling and return value unchanged for
            // every method, not just the two inspected.
            return m.invoke(sdk, a);
        }));
        return startNext(game);
    }

    /** Lets the SDK's worker threads end (login callbacks, after-login checks), so that none lands later. */

    /** The game's events once there are this many, sids and reasons left out. */
    private List<String> events(GameActivity game, int count) throws Exception {
        // Waits for at least count events, then lets workers end and the main looper idle, so a
        // late extra event is already in the list and makes an exact comparison fail.
        waitFor(() -> game.events.size() >= count);
        workersDone();
        idle();
        List<String> names = new ArrayList<>();
        for (String e : game.events) {
            // Only events starting with "onLogin" are cut to their first word: "onLoginSuc <sid>"
            // becomes "onLoginSuc", while "onReg phone" and "initSuc" stay whole.
            names.add(e.startsWith("onLogin") ? e.split(" ")[0] : e);
        }
        return names;
    }

    /** The dialog (or tab) of this class now shown. */
    private static <T extends Fragment> T shown(FragmentManager fm, Class<T> type) {
        // Returns the first fragment of the type that is added and not hidden, or null when none
        // is, so a dialog replaced by or hidden behind another screen reads as absent.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static <T extends Fragment> T shown(Activity login, Class<T> type) {
        return shown(login.getFragmentManager(), type);
    }

    private static <T extends Fragment> T tab(Activity login, Class<T> type) {
        // Tabs live in LoginMainFragment's child fragment manager, so the main screen must be
        // showing; the assertion fails early otherwise.
        LoginMainFragment main = shown(login, LoginMainFragment.class);
        assertNotNull("main screen", main);
        return shown(main.getChildFragmentManager(), type);
    }

    private static LoginMainAccountFragment accountTab(Activity login) {
        // The phone tab is the one shown right after login (the tests read it without switching),
        // so the account tab needs this tap first.
        click(shown(login, LoginMainFragment.class), "jy_game_sdk_account_login_btn");
        return tab(login, LoginMainAccountFragment.class);
    }

    private static void type(Fragment f, String id, String text) {
        ((TextView) view(f.getView(), id)).setText(text);
    }

    private static void click(Fragment f, String id) {
        // idle() runs what the click posted to the main looper before the caller reads toasts or
        // screens.
        view(f.getView(), id).performClick();
        idle();
    }

    private static String text(Fragment f, String id) {
        return ((TextView) view(f.getView(), id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the button that asks for a code, and returns the SMS once the SDK says it is sent. */
    private static String sms(Fragment f, String button, String number) {
        // The count is taken before the click so the wait ends on a new toast, not an earlier one
        // with the same text.
        int toasts = ShadowToast.shownToastCount();
        click(f, button);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("请留意验证码~", toast());
        // Read only after the confirmation toast, so the code has been recorded by then.
        return server.lastCode(number);
    }

    private static String code(LoginMainPhoneFragment phone, String number) {
        type(phone, "et_jy_login_phone", number);
        return sms(phone, "btn_countdown_jy", number);
    }

    private static void phoneLogin(LoginMainPhoneFragment phone, String code) {
        type(phone, "et_jy_login_vercode", code);
        // A click toggles the agreement box, so the login helpers assume a freshly shown screen on
        // which it is still unticked.
        click(phone, "cb_agree_pro_jy");
        click(phone, "tv_login_submit_jy");
    }

    private static void accountLogin(LoginMainAccountFragment account, String name, String password) {
        type(account, "et_accountlogin_account_jy", name);
        type(account, "et_accountlogin_pw_jy", password);
        click(account, "cb_agree_pro_jy");
        click(account, "tv_login_submit_jy");
    }

    /** The server's answer to an account login with this (encoded) password, sent by the SDK's client. */
    private static String loginStatus(Activity activity, String name, String password) {
        // A one-element array holds the result because the callback lambda can only write through
        // an effectively final reference; optString yields an empty string for a missing key, so
        // the wait ends on any reply.
        String[] status = new String[1];
        ApiClient.getInstance().sdkNormalLogin(activity, name, password, r -> status[0] = r.optString("status"));
        waitFor(() -> status[0] != null);
        return status[0];
    }

    /** A small landscape phone: each control of the login screen can be scrolled into its window. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loginShowsPhoneAndAccountTabsAndRegistrationLinks() throws Exception {
        // The qualifiers give a 640 by 360 dp landscape screen, so a form taller than 360 dp must
        // scroll for each control to be reached.
        LoginActivity login = login(startGame());
        LoginMainFragment main = shown(login, LoginMainFragment.class);
        // The phone tab is checked before accountTab replaces it.
        reachable(tab(login, LoginMainPhoneFragment.class), "tv_login_submit_jy");
        LoginMainAccountFragment account = accountTab(login);
        reachable(account, "tv_login_submit_jy");
        reachable(account, "tv_forget_pw_jy");
        reachable(main, "tv_fast_reg_game_jy");
        reachable(main, "tv_account_reg_jy");
    }

    private static void reachable(Fragment f, String id) {
        View control = view(f.getView(), id);
        // The true flag asks the scrolling ancestors to move at once, without animation, so idle()
        // is enough before measuring.
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        idle();
        Rect seen = new Rect();
        // Passes only when the whole height is visible: a 48-pixel control with 30 pixels in the
        // window fails, as does one laid out at zero height.
        assertTrue(id, control.getGlobalVisibleRect(seen) && control.getHeight() > 0 && seen.height() == control.getHeight());
    }

    @Test
    public void phoneLoginRegistersNewNumberThenLogsKnownNumberIn() throws Exception {
        GameActivity game = startGame();
        String number = "13705000501";
        LoginMainPhoneFragment phone = tab(login(game), LoginMainPhoneFragment.class);
        String code = code(phone, number);
        // The send button is disabled right after a code has been sent.
        assertFalse("countdown", view(phone.getView(), "btn_countdown_jy").isEnabled());
        phoneLogin(phone, code);
        // A new number both registers and logs in, so onReg comes before onLoginSuc.
        assertEquals(Arrays.asList("initSuc", "onReg phone", "onLoginSuc"), events(game, 3));
        assertEquals(number, server.accountOf(game.sid));

        // A second login() opens a new LoginActivity; the now-known number logs in without another
        // onReg, so the list grows to four.
        phone = tab(login(game), LoginMainPhoneFragment.class);
        phoneLogin(phone, code(phone, number));
        assertEquals(Arrays.asList("initSuc", "onReg phone", "onLoginSuc", "onLoginSuc"), events(game, 4));
        assertEquals(number, server.accountOf(game.sid));
    }

    @Test
    public void phoneLoginRefusesBadNumberAndWrongCode() throws Exception {
        GameActivity game = startGame();
        LoginActivity login = login(game);
        LoginMainPhoneFragment phone = tab(login, LoginMainPhoneFragment.class);
        // Ten digits instead of eleven: refused before any request, so the server records no code
        // for it.
        type(phone, "et_jy_login_phone", "1370500050");
        click(phone, "btn_countdown_jy");
        assertEquals("手机号格式错误!", toast());
        assertNull(server.lastCode("1370500050"));

        String number = "13705000502";
        String code = code(phone, number);
        // Picks a six-digit code certain to differ from the one sent.
        phoneLogin(phone, code.equals("000000") ? "111111" : "000000");
        assertEquals(Arrays.asList("initSuc", "onLoginFailed"), events(game, 2));
        assertEquals("验证码错误", toast());
        // After the failure the phone tab is shown again with the number still typed.
        assertEquals(number, text(tab(login, LoginMainPhoneFragment.class), "et_jy_login_phone"));
    }

    /** Accounts logged in on this device before: the last one first, then as stored, with the server's last game. */
    @Test
    public void accountLoginOffersHistoryAccounts() throws Exception {
        GameActivity game = startGame();
        for (String name : new String[]{"ljhist1", "ljhist2", "ljhist3"}) {
            server.addAccount(name, "pw" + name);
            // ljhist2 is added and stored on the device but never logged in through the client, so
            // the server keeps no last game for it and its row shows an empty last-game column.
            if (!name.equals("ljhist2")) {
                assertEquals("YHDL_000", loginStatus(game, name, EncTool.encryptPassword("pw" + name)));
            }
            // syncUser stores each account in turn, leaving ljhist3 as the most recent and
            // prefilled in the name field.
            GameService.syncUser(game, name, EncTool.encryptPassword("pw" + name), "", false);
        }
        LoginActivity login = login(game);
        LoginMainAccountFragment account = accountTab(login);
        TextView field = view(account.getView(), "et_accountlogin_account_jy");
        assertEquals("ljhist3", field.getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable; the tap 2 pixels inside the
        // right edge hits it and opens the history popup.
        waitFor(() -> field.getCompoundDrawables()[2] != null);
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 2, 5, 0));
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The last-game text arrives after the list is shown, so the wait is on the first row's
        // getLastGame.
        waitFor(() -> ((UserInfo) list.getAdapter().getItem(0)).getLastGame() != null);
        String[] rows = new String[3];
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows[i] = ((TextView) view(row, "tv_list_userid")).getText() + "|" + ((TextView) view(row, "tv_list_user_lastgame")).getText();
        }
        assertArrayEquals(new String[]{"ljhist3|最新登录:游戏10003", "ljhist1|最新登录:游戏10003", "ljhist2|"}, rows);

        // Tapping row 2's delete control removes ljhist2 both from the list and from UserDbUtils.
        view(list.getAdapter().getView(2, null, list), "fl_list_delete_user").performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(UserDbUtils.getInstance().queryByUsername("ljhist2"));

        // After the deletion position 1 holds ljhist1; choosing it lets submit log ljhist1 in with
        // nothing typed.
        list.performItemClick(null, 1, 1);
        click(account, "cb_agree_pro_jy");
        click(account, "tv_login_submit_jy");
        assertEquals(Arrays.asList("initSuc", "onLoginSuc"), events(game, 2));
        assertEquals("ljhist1", server.accountOf(game.sid));
    }

    @Test
    public void accountLoginChecksFieldsAndSendsBackOnWrongPassword() throws Exception {
        server.addAccount("ljacc06", "secret6");
        GameActivity game = startGame();
        LoginActivity login = login(game);
        LoginMainAccountFragment account = accountTab(login);
        type(account, "et_accountlogin_account_jy", "ljacc06");
        type(account, "et_accountlogin_pw_jy", "wrong66");
        // The checks run in this order: agreement box, account length 4 to 12, password length 4
        // to 16; "lja" and "wro" each have 3 characters and stop at the matching rule.
        click(account, "tv_login_submit_jy");
        assertEquals("请勾选同意JY用户协议~", toast());
        click(account, "cb_agree_pro_jy");
        type(account, "et_accountlogin_account_jy", "lja");
        type(account, "et_accountlogin_pw_jy", "wrong66");
        click(account, "tv_login_submit_jy");
        assertEquals("账号应为4-12位", toast());
        type(account, "et_accountlogin_account_jy", "ljacc06");
        type(account, "et_accountlogin_pw_jy", "wro");
        click(account, "tv_login_submit_jy");
        assertEquals("密码应为4-16位", toast());
        // None of the refusals moved on to the auto-login screen.
        assertNull(shown(login, AutoLoginFragment.class));

        type(account, "et_accountlogin_pw_jy", "wrong66");
        click(account, "tv_login_submit_jy");
        // Only the well-formed wrong password reaches the server and yields onLoginFailed, with
        // the account tab still shown afterwards.
        assertEquals(Arrays.asList("initSuc", "onLoginFailed"), events(game, 2));
        assertEquals("账号或密码错误", toast());
        assertNotNull(tab(login, LoginMainAccountFragment.class));
    }

    @Test
    public void fastRegistrationShowsAccountSavesItAndLogsIn() throws Exception {
        GameActivity game = startGame();
        LoginActivity login = login(game);
        click(shown(login, LoginMainFragment.class), "tv_fast_reg_game_jy");
        // The fast-registration screen appears after a delay, so it is awaited rather than read
        // straight after the click.
        waitFor(() -> shown(login, FastRegFragment.class) != null);
        FastRegFragment reg = shown(login, FastRegFragment.class);
        String name = text(reg, "tv_fast_username");
        // The generated name and password already log in through the client before anything else
        // on the screen is tapped.
        assertEquals("YHDL_000", loginStatus(game, name, EncTool.encryptPassword(text(reg, "tv_fast_password"))));

        click(reg, "tv_store_image");
        // Saving the image first asks for the storage permission; the request arrives as a started
        // activity whose result is fed back as granted.
        Intent ask = shadowOf(login).getNextStartedActivity();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        shadowOf(app).grantPermissions(storage);
        shadowOf(login).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, storage)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        idle();
        assertEquals("注册信息已截图保存至相册.", toast());
        // Exactly one image sits in jy_info/jy_accounts_img after the save.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "jy_info/jy_accounts_img").list().length);
        assertEquals(Arrays.asList("initSuc", "onReg fast", "onLoginSuc"), events(game, 3));
        assertEquals(name, server.accountOf(game.sid));
    }

    /** The album image holds the view itself, wherever the view sits in its parent. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenShotSavesTheViewItselfWhereverItSitsInItsParent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        View shot = new View(activity);
        shot.setBackgroundColor(Color.BLUE);
        // A 60 by 40 view placed 30 and 20 pixels into a 200 by 200 parent, measured and laid out
        // by hand with no window.
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(60, 40);
        at.setMargins(30, 20, 0, 0);
        parent.addView(shot, at);
        parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 200, 200);

        new ScreenShot(activity).viewShot(shot, "offset.png");
        byte[] png = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "jy_info/jy_accounts_img/offset.png").toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The image is the view's 60 pixels wide, not the parent's 200, and its bottom-right pixel
        // (59, 39) carries the view's blue.
        assertEquals(60, saved.getWidth());
        assertEquals(Color.BLUE, saved.getPixel(59, 39));
    }

    private static void register(RegisterAccountFragment reg, String name, String pw1, String pw2) {
        type(reg, "et_username", name);
        type(reg, "et_password1", pw1);
        type(reg, "et_password2", pw2);
        click(reg, "tv_reg_submit");
    }

    @Test
    public void accountRegistrationRegistersAndLogsIn() throws Exception {
        GameActivity game = startGame();
        LoginActivity login = login(game);
        click(shown(login, LoginMainFragment.class), "tv_account_reg_jy");
        RegisterAccountFragment reg = shown(login, RegisterAccountFragment.class);
        // register() never touches the agreement box, so it is ticked once here.
        click(reg, "cb_agree_pro_jy");
        register(reg, "ljreg08", "secret8", "secret8");
        assertEquals(Arrays.asList("initSuc", "onReg account", "onLoginSuc"), events(game, 3));
        assertEquals("ljreg08", server.accountOf(game.sid));
    }

    @Test
    public void accountRegistrationChecksFormAndKeepsItOnTakenName() throws Exception {
        server.addAccount("ljtaken8", "secret8");
        GameActivity game = startGame();
        LoginActivity login = login(game);
        click(shown(login, LoginMainFragment.class), "tv_account_reg_jy");
        RegisterAccountFragment reg = shown(login, RegisterAccountFragment.class);
        // Checks stop at the first failing rule: unticked agreement, a name starting with a digit,
        // differing passwords, then the server's refusal of a taken name.
        register(reg, "ljtaken8", "secret8", "secret8");
        assertEquals("请勾选同意JY用户协议", toast());
        click(reg, "cb_agree_pro_jy");
        register(reg, "8ljtaken", "secret8", "secret8");
        assertEquals("账号应以字母开头", toast());
        register(reg, "ljtaken8", "secret8", "secret9");
        assertEquals("两次密码输入不一致", toast());
        register(reg, "ljtaken8", "secret8", "secret8");
        // The taken-name answer comes back from the server, so the toast is awaited rather than
        // read at once.
        waitFor(() -> "error,账号已存在".equals(toast()));
        // The same registration fragment stays shown with the name kept, and no registration or
        // login event reaches the game.
        assertEquals(reg, shown(login, RegisterAccountFragment.class));
        assertEquals("ljtaken8", text(reg, "et_username"));
        assertEquals(Arrays.asList("initSuc"), events(game, 1));
    }

    @Test
    public void forgottenPasswordIsResetThroughPhoneCode() throws Exception {
        String number = "13705000901";
        // The phone number is itself the account name, so the reset code is sent to it.
        server.addAccount(number, "oldpass9");
        GameActivity game = startGame();
        LoginActivity login = login(game);
        click(accountTab(login), "tv_forget_pw_jy");
        ForgetPasswordFragment forget = shown(login, ForgetPasswordFragment.class);
        type(forget, "et_phone_number", number);
        // sms() taps the send button and returns the code once its toast appears; the code goes
        // straight into the code field.
        type(forget, "et_sms_verify", sms(forget, "btn_time_down", number));
        click(forget, "tv_next_step");
        waitFor(() -> shown(login, ResetPassFragment.class) != null);
        ResetPassFragment reset = shown(login, ResetPassFragment.class);
        type(reset, "et_password1", "newpass9");
        type(reset, "et_password2", "newpass9");
        click(reset, "tv_reset_submit");
        // After the reset the main screen comes back, and tab() then finds the account tab on it.
        waitFor(() -> shown(login, LoginMainFragment.class) != null);
        assertEquals("修改成功，请重新输入密码登录", toast());

        accountLogin(tab(login, LoginMainAccountFragment.class), number, "newpass9");
        assertEquals(Arrays.asList("initSuc", "onLoginSuc"), events(game, 2));
        assertEquals(number, server.accountOf(game.sid));
        // The old password now gets YHDL_001 rather than the YHDL_000 the successful client logins
        // in these tests get.
        assertEquals("YHDL_001", loginStatus(game, number, EncTool.encryptPassword("oldpass9")));
    }

    @Test
    public void agreementOpensFromEachScreenAndReturnsToIt() throws Exception {
        LoginActivity login = login(startGame());
        // From the phone tab the agreement opens, and closing it returns to the phone tab.
        click(tab(login, LoginMainPhoneFragment.class), "tv_protocal_jy");
        click(shown(login, ProtocalFragment.class), "tv_close");
        assertNotNull(tab(login, LoginMainPhoneFragment.class));

        click(accountTab(login), "tv_protocal_jy");
        // Opened from the account tab, the agreement replaces the main screen; closing it brings
        // back the account tab, not the phone tab.
        assertNull(shown(login, LoginMainFragment.class));
        click(shown(login, ProtocalFragment.class), "tv_close");
        assertNotNull(tab(login, LoginMainAccountFragment.class));

        click(shown(login, LoginMainFragment.class), "tv_account_reg_jy");
        RegisterAccountFragment reg = shown(login, RegisterAccountFragment.class);
        click(reg, "tv_protocal_jy");
        click(shown(login, ProtocalFragment.class), "tv_close");
        assertNull(shown(login, ProtocalFragment.class));
        // From registration, closing returns to the very same RegisterAccountFragment instance.
        assertEquals(reg, shown(login, RegisterAccountFragment.class));

        // With InitInfo.userpro cleared, the link shows a toast and opens no agreement screen.
        InitInfo.userpro = null;
        click(reg, "tv_protocal_jy");
        assertEquals("尚未配置用户协议~", toast());
        assertNull(shown(login, ProtocalFragment.class));
    }

    /** The example game (re)started: the old one ends as its process would, the new one is initialised. */
    private ActivityController<GameActivity> play(ActivityController<GameActivity> old) throws Exception {
        if (old != null) {
            // Workers and looper are drained before the old game is destroyed, so nothing from its
            // run lands among the new game's events.
            workersDone();
            idle();
            old.pause().stop().destroy();
        }
        ActivityController<GameActivity> run = Robolectric.buildActivity(GameActivity.class).setup();
        // The new game counts as ready once its first event, initSuc, has arrived.
        waitFor(() -> !run.get().events.isEmpty());
        return run;
    }

    @Test
    public void savedSessionLogsInAutomaticallyUnlessAccountIsChanged() throws Exception {
        ActivityController<GameActivity> run = play(null);
        String number = "13705001101";
        LoginMainPhoneFragment phone = tab(login(run.get()), LoginMainPhoneFragment.class);
        String code = code(phone, number);
        // Auto-login is ticked before submitting, which is what lets the restarted game skip the
        // login form.
        click(phone, "cb_auto_login_jy");
        phoneLogin(phone, code);
        events(run.get(), 3);
        String oldSid = run.get().sid;

        run = play(run);
        GameActivity game = run.get();
        assertNotNull(shown(login(game), AutoLoginFragment.class));
        assertEquals(Arrays.asList("initSuc", "onLoginSuc"), events(game, 2));
        // The automatic login makes a new session with a new sid for the same account.
        assertNotEquals(oldSid, game.sid);
        assertEquals(number, server.accountOf(game.sid));

        run = play(run);
        LoginActivity login = login(run.get());
        View change = view(shown(login, AutoLoginFragment.class).getView(), "tv_login_auto_change_account");
        // The change-account control starts disabled, so the click waits for it to be enabled.
        waitFor(change::isEnabled);
        change.performClick();
        idle();
        assertNotNull(shown(login, LoginMainFragment.class));
        workersDone();
        idle();
        // After switching account only initSuc reaches the game: no success or failure from the
        // automatic login follows.
        assertEquals(Arrays.asList("initSuc"), events(run.get(), 1));
    }

    /** The game centre's provider, holding its token. */
    public static class GameCentre extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"token"});
            cursor.addRow(new Object[]{"lj-token-12"});
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void gameCentreTokenLogsInOnce() throws Exception {
        server.addAccount("ljcentre12", "secret12");
        server.addAppToken("lj-token-12", "ljcentre12");
        // Registered before startGame(), so the game finds the provider from its first step.
        Robolectric.setupContentProvider(GameCentre.class, "com.jy.game.TokenProvider");
        GameActivity game = startGame();
        assertNotNull(shown(login(game), AutoLoginFragment.class));
        // The token login is reported as a registration from the source named in onReg, then a
        // success for the account the server tied to the token.
        assertEquals(Arrays.asList("initSuc", "onReg 游戏中心App", "onLoginSuc"), events(game, 3));
        assertEquals("ljcentre12", server.accountOf(game.sid));

        // A second login() in the same run gets the main screen, so the token is used only once.
        assertNotNull(shown(login(game), LoginMainFragment.class));
    }
}
