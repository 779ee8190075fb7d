package jy.sdk.gamesdk.utils;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jy.sdk.GameTestBase;
import jy.sdk.example.GameActivity;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.db.ApkAdDbUtils;
import jy.sdk.gamesdk.entity.DataInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App spreading from the account centre and the advertised-app records it keeps. */
public class SpreadJobsTest extends GameTestBase {

    /** A new account logged in through the account tab, with the account centre the SDK opens for it. */
    private AccountActivity accountCentre() {
        GameActivity game = startGame();
        loginAccount(game, false);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return startNext(game);
    }

    /** The optCodes of the statistics uploads (moduleId 1) about this package or sid. */
    private static List<String> steps(String key) {
        List<String> codes = new ArrayList<>();
        for (Map<String, String> p : server.uploads()) {
            if ("1".equals(p.get("moduleId")) && (key.equals(p.get("extend1")) || key.equals(p.get("sid")))) {
                codes.add(p.get("optCode"));
            }
        }
        return codes;
    }

    private static List<String> fields(DataInfo d) {
        return Arrays.asList(d.getModuleId() + "", d.getOptCode() + "", d.getExtend1(), d.getExtend2(), d.getExtend3(),
                d.getExtend4(), d.getExtend5(), d.getExtend6(), d.getExtend7(), d.getExtend8(), d.getExtend9(), d.getExtend10());
    }

    private static List<List<String>> records() {
        List<List<String>> all = new ArrayList<>();
        for (DataInfo d : ApkAdDbUtils.getInstance().queryData()) {
            all.add(fields(d));
        }
        return all;
    }

    @Test
    public void installAppDownloadsInstallsReportsAndChecksInstall() throws Exception {
        AccountActivity centre = accountCentre();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        String pkg = "com.ad.game" + System.nanoTime() % 100000;
        String url = server.apkUrl(pkg);

        centre.installApp(new JSONObject().put("url", url).put("packageName", pkg).put("versionCode", 1).toString());
        waitFor(() -> steps(pkg).containsAll(Arrays.asList("1", "2", "4")) && !records().isEmpty());

        Intent install = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("jy.sdk.gamesdk.jyfileprovider", install.getData().getAuthority());
        File apk = new File(app.getExternalFilesDir("upload"), install.getData().getLastPathSegment());
        assertArrayEquals(server.apk(pkg), Files.readAllBytes(apk.toPath()));
        DataInfo kept = ApkAdDbUtils.getInstance().queryData().get(0);
        assertEquals(Arrays.asList("1", "6", pkg, app.getPackageName(), "浮标", url, "installApp"), fields(kept).subList(0, 7));

        PackageInfo installed = new PackageInfo();
        installed.packageName = pkg;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(installed);
        ApkAdChecker.checkLocalInstalledApp(kept);
        waitFor(() -> records().isEmpty() && steps(pkg).contains("6"));
    }

    @Test
    public void spreadAppChecksItsInputAndKeepsUrlOnlyDownloads() throws Exception {
        AccountActivity centre = accountCentre();
        String sid = GameService.currentUser.getSid();
        centre.spreadApp("");
        idle();
        assertEquals("链接为空", ShadowToast.getTextOfLatestToast());
        centre.spreadApp(server.baseUrl() + "/file/a.zip");
        idle();
        assertEquals("链接不是以apk结尾", ShadowToast.getTextOfLatestToast());
        centre.installApp("{\"packageName\":\"com.ad.nourl\"}");
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载出现异常"));
        waitFor(() -> steps(sid).contains("5"));

        String url = server.apkUrl("urlonly" + System.nanoTime());
        centre.spreadApp(url);
        waitFor(() -> !records().isEmpty());
        assertEquals(Arrays.asList("1", "6", "只提供链接下载", app.getPackageName(), "浮标", url, "spreadApp"),
                records().get(0).subList(0, 7));
        waitFor(() -> steps(sid).containsAll(Arrays.asList("1", "2", "4")));
    }

    /** The device DB keeps every field; the checker's scan (30 s after start) drops week-old records with optCode 7. */
    @Test
    public void apkAdRecordsKeepAllFieldsAndWeekOldOnesAreDropped() throws Exception {
        startGame();
        ApkAdDbUtils db = ApkAdDbUtils.getInstance();
        String old = "com.ad.old" + System.nanoTime() % 100000;
        long now = System.currentTimeMillis();
        String weekAgo = (now - 8L * 24 * 3600 * 1000) + "";
        DataInfo stale = new DataInfo(1, 6, old, "p", "浮标", "u", "installApp", weekAgo, "e7", "e8", "e9", "e10");
        DataInfo twin = new DataInfo(1, 6, old, "p", "浮标", "u", "installApp", weekAgo, "e7", "e8", "e9", "x");
        DataInfo other = new DataInfo(1, 4, old, "p", "浮标", "u", "installApp", weekAgo);
        DataInfo fresh = new DataInfo(1, 6, "com.ad.absent", "p", "浮标", "u", "installApp", now + "");
        for (DataInfo d : new DataInfo[]{stale, twin, other, fresh}) {
            db.addData(d);
        }
        assertEquals(Arrays.asList(fields(stale), fields(twin), fields(other), fields(fresh)), records());
        db.delete(twin);
        assertEquals(Arrays.asList(fields(stale), fields(other), fields(fresh)), records());

        long end = System.currentTimeMillis() + 45000;
        while (!steps(old).contains("7")) {
            assertTrue("no scan", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList(fields(other), fields(fresh)), records());
    }
}
