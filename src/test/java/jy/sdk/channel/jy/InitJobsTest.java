/*
 * Covers what happens from app start to the init reply. It checks whether AppLog reporting turns
 * on, the phone-state permission step, app-key signing, the manifest checks on both providers, and
 * parsing of the reply's settings. installApk rewrites the APK the SDK reads. One test serves its
 * own init reply from a local HttpServer to feed exact values.
 */
package jy.sdk.channel.jy;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import com.bytedance.applog.AppLog;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jy.sdk.GameTestBase;
import jy.sdk.common.abs.ComConstants;
import jy.sdk.example.GameActivity;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.ApkAdChecker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Application start and SDK init, with the rules they rest on. */
public class InitJobsTest extends GameTestBase {

    /** Makes the installed APK a zip with these entries (and sub-channel comment), as the packaging tool writes it. */
    static void installApk(Application app, String comment, String... entries) throws IOException {
        // A real zip in the cache folder, so anything that opens sourceDir as a zip finds these
        // entries and this comment.
        File apk = File.createTempFile("game", ".apk", app.getCacheDir());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The manifest entry goes first, then the given entries in order, all without data.
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
            }
            // A null comment writes none; the reporting tests pass a sub-channel name such as
            // tt_sub_24 here.
            zip.setComment(comment);
        }
        // Pointing sourceDir at the file makes it the installed APK for this test's application.
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void applicationStartTurnsReportingOnOnlyWithApkEntryAndStartsApkAdChecker() throws Exception {
        Field pool = ApkAdChecker.class.getDeclaredField("queryThreadPool");
        pool.setAccessible(true);
        // Counted first because the pool is static and earlier tests may have left tasks in it.
        int tasks = ((ScheduledThreadPoolExecutor) pool.get(null)).getQueue().size();

        GameActivity plain = startGame();
        assertFalse(plain.sdk.startToutiao);
        // Without the entry, AppLog records nothing at all, not even an init.
        assertTrue(AppLog.EVENTS.toString(), AppLog.EVENTS.isEmpty());
        // Exactly one more queued task shows the game start scheduled the checker once.
        assertEquals(tasks + 1, ((ScheduledThreadPoolExecutor) pool.get(null)).getQueue().size());

        // After META-INF/, the name splits on underscores into four parts. The third part gives
        // channel ttch and the fourth gives aid 4567, as the init event shows.
        installApk(app, null, "META-INF/jytoutiao_game_ttch_4567");
        GameActivity reporting = startGame();
        assertTrue(reporting.sdk.startToutiao);
        assertTrue(AppLog.EVENTS.toString(), AppLog.EVENTS.get(0).startsWith("init aid=4567 channel=ttch "));
    }

    @Test
    public void initAsksPhoneStateThenGoesOnOnceWhateverTheAnswer() {
        // A denied permission makes the SDK ask for it before starting init.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // No GameService has started yet; init waits for the answer.
        assertNull("init waits for the answer", shadowOf(app).getNextStartedService());

        int[] refused = {PackageManager.PERMISSION_DENIED};
        // A refusal still lets init go on: the service starts and the game receives initSuc.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GameService.class.getName(), service.getComponent().getClassName());
        waitFor(() -> !game.events.isEmpty());
        assertEquals("initSuc", game.events.get(0));

        // The same answer delivered again starts no second service.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertNull("init ran again", shadowOf(app).getNextStartedService());
    }

    @Test
    public void initSignedWithAppKeyReadsTheServerSettings() {
        GameActivity game = startGame();
        assertEquals("initSuc", game.events.get(0));
        assertEquals(server.baseUrl() + "/center", ApiConstants.BUOY_CENTER);
        assertEquals(1, InitInfo.ht);
        assertEquals(server.baseUrl() + "/agreement", InitInfo.userpro);
    }

    @Test
    public void initFailsWithServerStatusOnWrongAppKey() throws Exception {
        // Edits the package manager's own ApplicationInfo, so the SDK reads the changed meta-data.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The Bundle is copied before the edit, leaving the original object unchanged.
        info.metaData = new Bundle(info.metaData);
        info.metaData.putString("jy_appkey", "wrong_key");
        // With the wrong key the stub rejects the signature, and the game receives status
        // YHCSH_002 with the stub's message.
        assertEquals("initFailed YHCSH_002 签名错误", startGame().events.get(0));
    }

    @Test
    public void initFailsWithManifestMessageForEachProviderFault() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName okDownload = new ComponentName(app, "com.liulishuo.okdownload.OkDownloadProvider");
        ComponentName fileProvider = new ComponentName(app, "jy.sdk.gamesdk.update.JyFileProvider");
        // With the download provider gone, init fails with the message for it; its info is kept so
        // it can be put back.
        ProviderInfo okInfo = pm.removeProvider(okDownload);
        assertEquals("initFailed |AndroidManifest未配置com.liulishuo.okdownload.OkDownloadProvider|", startGame().events.get(0));

        // Put back under a wrong authority, so it now passes the presence check but fails the
        // authority check.
        okInfo.authority = "other.com.liulishuo.okdownload";
        pm.addOrUpdateProvider(okInfo);
        ProviderInfo fileInfo = pm.removeProvider(fileProvider);
        assertEquals("initFailed |AndroidManifest未配置jy.sdk.gamesdk.update.JyFileProvider|", startGame().events.get(0));

        // Both providers are now present with wrong authorities. Their two messages come out in
        // this order, each wrapped in | signs.
        fileInfo.authority = "other.jyfileprovider";
        pm.addOrUpdateProvider(fileInfo);
        assertEquals("initFailed |AndroidManifest中com.liulishuo.okdownload.OkDownloadProvider的android:authorities配置错误|"
                + "|AndroidManifest中jy.sdk.gamesdk.update.JyFileProvider的android:authorities配置错误|", startGame().events.get(0));
    }

    @Test
    public void initReplyParsingSkipsEmptyAndBadValuesAndTakesServerAddresses() throws Exception {
        // The reply mixes usable entries with an unparsable ht, empty values and an empty name, to
        // show which ones init takes.
        String reply = "{status:'YHCSH_000',data:{"
                + "config:[{CODE_NAME:'ht',CODE_VALUE:'x'},{CODE_NAME:'queOrdNum',CODE_VALUE:'7'},{CODE_NAME:'regHide',CODE_VALUE:''},"
                + "{CODE_NAME:'',CODE_VALUE:'q'},{CODE_NAME:'kefuqq',CODE_VALUE:'123'}],"
                + "buoy:[{CODE_NAME:'url',CODE_VALUE:'http://c/center'},{CODE_NAME:'logo',CODE_VALUE:''}],"
                + "apis:[{CODE_NAME:'AUTH_SERVER_URL',CODE_VALUE:'http://a'},{CODE_NAME:'PAY_SERVER_URL',CODE_VALUE:'http://p'},"
                + "{CODE_NAME:'NSVipServer',CODE_VALUE:'http://v'},{CODE_NAME:'NSPayServer',CODE_VALUE:''}]}}";
        // Port 0 lets the system choose a free port; the handler answers every path with the same
        // reply.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            byte[] body = reply.getBytes(UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        try {
            // Init goes to this server; BASE_PAY still points at the stub.
            ComConstants.BASE_USER = "http://127.0.0.1:" + http.getAddress().getPort();
            // Start values chosen so the asserts can tell a kept value from an overwritten one.
            InitInfo.regHide = 4;
            InitInfo.kefuQQ = "";
            InitInfo.buoyUrl = "old";
            assertEquals("initSuc", startGame().events.get(0));
        } finally {
            // Stopped even when init fails, so the port is freed.
            http.stop(0);
        }
        // 'x' does not parse, so ht keeps the 5 set in freshProcess.
        assertEquals(5, InitInfo.ht);
        assertEquals(7, InitInfo.querySum);
        // The empty regHide value is skipped, so the 4 set above remains.
        assertEquals(4, InitInfo.regHide);
        assertEquals("123", InitInfo.kefuQQ);
        assertEquals("http://c/center", ApiConstants.BUOY_CENTER);
        // The url entry went to BUOY_CENTER and the empty logo entry changed nothing, so buoyUrl
        // stays 'old'.
        assertEquals("old", InitInfo.buoyUrl);
        assertEquals("http://a", ApiConstants.AUTH_SERVER_URL);
        assertEquals("http://p", ApiConstants.PAY_SERVER_URL);
        // NSVipServer replaces the user base URL, while the empty NSPayServer leaves BASE_PAY at
        // the stub's address.
        assertEquals("http://v", ComConstants.BASE_USER);
        assertEquals(server.baseUrl(), ComConstants.BASE_PAY);
    }

    @Test
    public void reportingEntryNeedsFourPartsBeforeAnyParentPathEntry() throws Exception {
        // Cases: five parts, three parts, a valid entry before a ../ entry, and the same two
        // entries in the other order.
        String[][] apks = {
                {"META-INF/jytoutiao_my_game_ttch_4567"},
                {"META-INF/jytoutiao_game_4567"},
                {"META-INF/jytoutiao_game_ttch_4567", "assets/../x"},
                {"assets/../x", "META-INF/jytoutiao_game_ttch_4567"},
        };
        // Only the third case turns reporting on, because a valid entry that follows a ../ entry
        // is not honoured.
        boolean[] on = {false, false, true, false};
        for (int i = 0; i < apks.length; i++) {
            installApk(app, null, apks[i]);
            // A new Jy per case, with only onCreate called, so startToutiao is read without an
            // activity or server call.
            Jy sdk = new Jy();
            sdk.onCreate(app);
            assertEquals(String.join(",", apks[i]), on[i], sdk.startToutiao);
        }
    }
}
