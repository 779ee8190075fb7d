/*
 * Covers the float button's touch handling, the account centre page (AccountActivity) with its
 * JavaScript bridge, file chooser and link handling, and widgets a game can show itself. Touches
 * are given as screen points and shifted by the float window's LayoutParams offset, so touch, drag
 * and tap land wherever the window currently sits. openCentre waits for the started activity,
 * launches it through GameTestBase.startNext and takes the page's WebView out of fl_content. Tests
 * share the fake server and login helpers of GameTestBase and reuse
 * AfterLoginJobsTest.floatButton.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import jy.sdk.GameTestBase;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.example.GameActivity;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.ui.TestFragment;
import jy.sdk.gamesdk.update.JyProgressDialog;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.JyNoticePopuwindow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static jy.sdk.gamesdk.AfterLoginJobsTest.floatButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Float button, account centre and the widgets for the game's own use. */
public class FloatCentreJobsTest extends GameTestBase {

    /** A finger at screen point (x, y) over the float button's window. */
    private static void touch(View button, int action, int x, int y) {
        // The window's x and y are its top-left on screen.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        // Subtracting that offset turns the screen point into view-local coordinates. For a window
        // at (100, 40), the screen point (110, 50) becomes (10, 10).
        event.offsetLocation(-at.x, -at.y);
        button.dispatchTouchEvent(event);
    }

    /** Pressed at the button's centre longer than a tap (200 ms), moved and lifted at screen point (x, y). */
    private static void drag(View button, int x, int y) throws InterruptedException {
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
        // The press is at the window's offset plus 24 in each direction.
        touch(button, MotionEvent.ACTION_DOWN, at.x + 24, at.y + 24);
        Thread.sleep(250);
        touch(button, MotionEvent.ACTION_MOVE, x, y);
        touch(button, MotionEvent.ACTION_UP, x, y);
    }

    private static void tap(View button) {
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
        // If the button is half hidden past the left edge, at.x is negative. Clamping to 0 puts
        // the press on the visible part, so for at.x = -24 the local x becomes 0 + 10 + 24 = 34.
        touch(button, MotionEvent.ACTION_DOWN, Math.max(at.x, 0) + 10, at.y + 10);
        touch(button, MotionEvent.ACTION_UP, Math.max(at.x, 0) + 10, at.y + 10);
    }

    /** The account centre the game was asked to open, started, with its page's WebView. */
    private WebView openCentre(GameActivity game) {
        // peek leaves the intent in place so that startNext can take it.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        AccountActivity centre = startNext(game);
        // The page's WebView is expected as the first child of fl_content.
        return (WebView) ((ViewGroup) view(centre.getWindow().getDecorView(), "fl_content")).getChildAt(0);
    }

    @Test
    public void floatButtonDragsDocksToNearerSideHalfHidesAndTapOpensCentre() throws Exception {
        GameActivity game = startGame();
        loginAccount(game, true);
        View button = floatButton();
        ImageView logo = view(button, "float_id");
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
        int width = app.getResources().getDisplayMetrics().widthPixels;

        // Dropped near the right edge, the button docks flush at width minus the logo's width.
        // After a wait its alpha falls to 100 and it slides half out, so a 48 px logo on a 480 px
        // screen goes from x 432 to x 456.
        drag(button, width - 30, 200);
        assertEquals(width - logo.getMeasuredWidth(), at.x);
        waitFor(() -> logo.getImageAlpha() == 100);
        assertEquals(width - logo.getMeasuredWidth() / 2, at.x);

        // The first tap on a half-hidden button only restores it to full alpha and flush position,
        // and starts nothing. The second tap opens the centre with indexType=0.
        tap(button);
        assertEquals(255, logo.getImageAlpha());
        assertEquals(width - logo.getMeasuredWidth(), at.x);
        assertNull(shadowOf(game).peekNextStartedActivity());
        tap(button);
        String url = shadowOf(game).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.startsWith(server.baseUrl() + "/center?") && url.contains("indexType=0"));

        // Dropped left of the middle, the button docks at x 0.
        drag(button, width / 2 - 40, 100);
        assertEquals(0, at.x);

        View tips = view(button, "jy_float_tips");
        // An image notice makes the tips appear and then hide by themselves, while the dot stays
        // visible.
        server.queueNotice(1551, 2, server.imageUrl("n1551"), 0, "");
        later(Duration.ofMinutes(1));
        waitFor(() -> tips.getVisibility() == View.VISIBLE);
        waitFor(() -> tips.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(button, "jy_float_dot").getVisibility());
    }

    @Test
    public void accountCentreLoadsBuoyPageAndItsBridgeCallsWork() throws Exception {
        GameActivity game = startGame();
        String sid = loginAccount(game, false);
        // The role is reported before the centre opens, so the bridge's getRoleInfo can return its
        // names.
        game.submitData(3, 12);
        WebView web = openCentre(game);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/center?") && url.contains("token=" + sid));
        // The bridge object named android is the AccountActivity itself.
        AccountActivity page = (AccountActivity) shadowOf(web).getJavascriptInterface("android");

        JSONObject role = new JSONObject(page.getRoleInfo());
        assertEquals("勇者", role.getString("roleName"));
        assertEquals("一区", role.getString("serverName"));
        // autoLogin(false) gives loginType 2 and clears the stored auto_login_check flag, and
        // autoLogin(true) gives 1.
        page.autoLogin(false);
        assertEquals(2, page.loginType());
        assertFalse(SpUtil.getBoolean(app, "auto_login_check"));
        page.autoLogin(true);
        assertEquals(1, page.loginType());
        page.clipboard("JY-GIFT-888");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("JY-GIFT-888", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // The app's own package counts as installed and an unknown package does not.
        assertTrue(page.checkLocalApp(app.getPackageName()));
        assertFalse(page.checkLocalApp("com.not.installed"));
        page.toast("领取成功");
        idle();
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        page.closeWebView();
        assertTrue(page.isFinishing());

        // logout still reaches the game through the page object after closeWebView has finished
        // its activity.
        page.logout(false);
        assertTrue(game.events.contains("onLogout false"));
        idle();
        assertFalse(FloatWindowManager.hasShowFloatView());
    }

    @Test
    public void accountCentreOffersPhotoChooserAndHandsPayAndOtherSiteLinksOut() throws Exception {
        GameActivity game = startGame();
        loginAccount(game, false);
        WebView web = openCentre(game);
        ShadowActivity centre = shadowOf((Activity) web.getContext());
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // The method reference stores whatever the page's callback receives, so each step can
        // check it.
        ValueCallback<Uri[]> callback = chosen::set;

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, accepting("image/*"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(ResUtils.getInstance().getIdResByName("jy_take_pic")).performClick();
        assertFalse(dialog.isShowing());
        Intent chooser = centre.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri photo = Uri.parse("content://media/external/images/16");
        centre.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, chosen.get()[0]);

        // A non-image type skips the dialog and starts the chooser straight away.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, accepting("application/pdf"));
        assertEquals(Intent.ACTION_CHOOSER, centre.getNextStartedActivityForResult().intent.getAction());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Clearing first means only intents started inside the loop are seen.
        centre.clearNextStartedActivities();
        // Pay schemes and other sites must each go to the system exactly once as ACTION_VIEW with
        // the same data, while the server's own centre URL stays in the page.
        for (String link : new String[]{"weixin://wap/pay?prepayid=wx16", "alipays://platformapi/startapp?appId=20000067",
                "https://elsewhere.test/gift"}) {
            assertTrue(link, client.shouldOverrideUrlLoading(web, link));
            Intent handed = centre.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, handed.getAction());
            assertEquals(link, handed.getDataString());
            assertNull("opened twice", centre.getNextStartedActivity());
        }
        assertFalse(client.shouldOverrideUrlLoading(web, server.baseUrl() + "/center?indexType=2"));
        assertNull(centre.getNextStartedActivity());

        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // A camera feature, an activity that resolves IMAGE_CAPTURE and one camera are registered
        // so the jy_take_photo choice starts a capture intent.
        pm.setSystemFeature("android.hardware.camera.any", true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.camera.app";
        camera.activityInfo.name = "com.camera.app.Capture";
        pm.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, accepting("image/*"));
        ShadowDialog.getLatestDialog().findViewById(ResUtils.getInstance().getIdResByName("jy_take_photo")).performClick();
        Intent capture = centre.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        centre.receiveResult(capture, Activity.RESULT_CANCELED, null);
        // chosen still held the photo from the first pick, so null here means the callback was
        // given null after the cancel.
        assertNull("cancelled photo handed to the page", chosen.get());
    }

    /**
     * Only the mode and the accepted type carry values; the title, hint and intent are null.
     */
    private static WebChromeClient.FileChooserParams accepting(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        };
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given text exactly,
     * and returns at the first match. A view that is neither a TextView nor a ViewGroup yields
     * false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void widgetsForTheGameShowWithTheirLayouts() {
        GameActivity game = startGame();
        JyNoticePopuwindow popup = new JyNoticePopuwindow(game);
        // The popup is shown before its content is set, and the text must still update.
        popup.show(game.getWindow().getDecorView());
        popup.setContent("停服公告");
        assertTrue(popup.isShowing());
        assertEquals("停服公告", ((TextView) view(popup.getContentView(), "jy_notice_text")).getText().toString());

        JyProgressDialog progress = new JyProgressDialog(game);
        progress.show();
        // setProgress after show must change the label, which is searched across the whole dialog
        // tree.
        progress.setProgress(40);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(shows(shown.getWindow().getDecorView(), "正在下载...(40)%"));

        // Only looking up user_et and history_account_iv is checked, to show the layout has those
        // ids.
        new TestFragment().show(game.getFragmentManager(), "TestFragment");
        idle();
        View test = fragment(game, "TestFragment").getView();
        view(test, "user_et");
        view(test, "history_account_iv");
    }
}
