/*
 * Exercises the SDK's forced update: the server's init reply announces an apk url, the game shows
 * the UpdateManager dialog, and "update now" either downloads into the app's external "upload"
 * folder, named by the url's MD5, and hands the file to the installer through the SDK's file
 * provider, or, when an up-to-date package already sits there, skips the download and goes through
 * Jy_OPermissionActivity for the install permission. A failed download falls back to the browser
 * and brings the update dialog back. The last test pins UpdateManager.checkLocalFile, which
 * decides whether a local package must be fetched again.
 */
package jy.sdk.gamesdk.update;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import jy.sdk.GameTestBase;
import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.example.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forced update from the init reply, and the local-package rule it rests on. */
public class UpdateJobsTest extends GameTestBase {

    @After
    public void noUpdate() throws Exception {
        // Clears the announced update so the next test's game starts without one.
        server.setUpdateInfo(null, 0, null);
    }

    /** The game started while the server announces this update: its update dialog, clicked "update now". */
    private GameActivity startAndUpdate(String url) throws Exception {
        // The announced number 2 is the versionCode the local package in startWithLocalApk
        // matches.
        server.setUpdateInfo(url, 2, "发现新版本");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> fragment(game, "UpdateManager") != null);
        DialogFragment dialog = fragment(game, "UpdateManager");
        assertEquals("发现新版本", ((TextView) view(dialog.getView(), "tv_update_tip")).getText().toString());
        view(dialog.getView(), "tv_update_now").performClick();
        // the download dialog is added now; the download's own callbacks wait for the main thread
        game.getFragmentManager().executePendingTransactions();
        return game;
    }

    private Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the first non-null intent, since
        // getNextStartedActivity removes it from the queue.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void assertInstall(Intent install, String appName) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        // The apk is offered as a content uri from the jyfileprovider authority, and its last
        // segment is the expected file name.
        assertEquals("content", uri.getScheme());
        assertEquals("jy.sdk.gamesdk.jyfileprovider", uri.getAuthority());
        assertTrue(uri.toString(), uri.getPath().endsWith("/" + appName + ".apk"));
    }

    @Test
    public void forcedUpdateDownloadsWithProgressThenInstallsThroughFileProvider() throws Exception {
        // Install permission is already allowed, so the finished download goes straight to the
        // installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        String url = server.apkUrl("update");
        GameActivity game = startAndUpdate(url);
        DialogFragment download = fragment(game, "UpdateTipsFragment");
        assertNotNull("no download dialog", download);
        ProgressBar bar = view(download.getView(), "pb_update_progress");

        Intent install = nextStarted(game);
        assertInstall(install, MD5Provider.md5string(url));
        // Read once the install has started, the bar has moved past zero.
        assertTrue("no progress shown", bar.getProgress() > 0);
        File apk = new File(app.getExternalFilesDir("upload"), MD5Provider.md5string(url) + ".apk");
        // The saved file is exactly as long as the package the server served.
        assertEquals(server.apk("update").length, apk.length());
    }

    @Test
    public void failedDownloadClosesProgressAndOffersTheUpdateAgain() throws Exception {
        // A path the server holds no package for, so the download fails.
        String url = server.baseUrl() + "/missing/update_fail3.apk";
        GameActivity game = startAndUpdate(url);
        assertNotNull("no download dialog", fragment(game, "UpdateTipsFragment"));
        assertNull(fragment(game, "UpdateManager"));

        // The failure opens the url in a browser, with the url as the intent's data.
        assertEquals("browser download", url, nextStarted(game).getDataString());
        // Eventually the progress dialog closes and the update dialog returns, so the update can
        // be tried again.
        waitFor(() -> fragment(game, "UpdateTipsFragment") == null && fragment(game, "UpdateManager") != null);
    }

    /** An up-to-date local package for this url, and the game started with its update dialog, "update now" clicked. */
    private GameActivity startWithLocalApk(String url, String name) throws Exception {
        // Install permission off, so installing must go through Jy_OPermissionActivity.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        File apk = new File(app.getExternalFilesDir("upload"), MD5Provider.md5string(url) + ".apk");
        Files.write(apk.toPath(), server.apk(name));
        PackageInfo local = new PackageInfo();
        local.versionCode = 2;
        // Archive info with versionCode 2 makes the written file read as a package as new as the
        // one announced, so checkLocalFile keeps it.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), local);
        GameActivity game = startAndUpdate(url);
        // No download dialog appears: the local file is used as it is.
        assertNull("downloading", fragment(game, "UpdateTipsFragment"));
        return game;
    }

    @Test
    public void upToDateLocalApkInstallsWithoutDownloadAfterInstallPermission() throws Exception {
        String url = server.apkUrl("update_local");
        GameActivity game = startWithLocalApk(url, "update_local");
        Jy_OPermissionActivity permission = startNext(game);
        // Granted both in the shadow app and in the result handed to the activity.
        shadowOf(app).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        permission.onRequestPermissionsResult(Jy_OPermissionActivity.INSTALL_PACKAGES_REQUESTCODE,
                new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertInstall(shadowOf(game).getNextStartedActivity(), MD5Provider.md5string(url));
        // The permission activity finishes once the install intent has gone out from the game.
        assertTrue(permission.isFinishing());
    }

    @Test
    public void installPermissionTurnedOnInSettingsInstallsThoughSettingsGiveNoResult() throws Exception {
        String url = server.apkUrl("update_settings");
        GameActivity game = startWithLocalApk(url, "update_settings");
        Jy_OPermissionActivity permission = startNext(game);
        permission.onRequestPermissionsResult(Jy_OPermissionActivity.INSTALL_PACKAGES_REQUESTCODE,
                new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        // Discards one started-for-result entry queued before the dialog, so the next read returns
        // what its positive button starts.
        shadowOf(permission).getNextStartedActivityForResult();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(permission).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The settings screen returns RESULT_CANCELED with no data, yet the install follows, since
        // the package manager now allows installs.
        shadowOf(permission).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertInstall(shadowOf(game).getNextStartedActivity(), MD5Provider.md5string(url));
        assertTrue(permission.isFinishing());
    }

    @Test
    public void checkLocalFileKeepsOnlyAReadablePackageAtLeastAsNew() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ApkInfo info = new ApkInfo();
        info.versionCode = 5;
        info.appPath = new File(app.getExternalFilesDir("upload"), "local.apk").getPath();
        File apk = new File(info.appPath);
        // No file at appPath gives true, which the loop's expectations below show means a download
        // is needed.
        assertTrue("no file", UpdateManager.checkLocalFile(activity, info));

        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        // Three bytes with no archive info do not read as a package: true, and the file is
        // deleted.
        assertTrue("unreadable", UpdateManager.checkLocalFile(activity, info));
        assertFalse("unreadable kept", apk.exists());

        // Against the required versionCode 5, a local 4 is older, so true and deleted; 5 and 6 are
        // at least as new, so false and kept.
        int[] versions = {4, 5, 6};
        boolean[] download = {true, false, false};
        for (int i = 0; i < versions.length; i++) {
            Files.write(apk.toPath(), new byte[]{1, 2, 3});
            PackageInfo local = new PackageInfo();
            local.versionCode = versions[i];
            pm.setPackageArchiveInfo(info.appPath, local);
            assertEquals("version " + versions[i], download[i], UpdateManager.checkLocalFile(activity, info));
            assertEquals("version " + versions[i] + " kept", !download[i], apk.exists());
        }
    }
}
