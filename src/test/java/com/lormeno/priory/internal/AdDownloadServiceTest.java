package com.lormeno.priory.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.lormeno.priory.utils.HashUtils;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private final java.util.List<ActivityManager.RunningAppProcessInfo> foreground = am().getRunningAppProcesses();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        // Any APK does: the app's own resource package is one.
        server.ad.putFile("game.apk", Files.readAllBytes(Paths.get("target/resources.ap_")));
    }

    @After
    public void tearDown() {
        server.stop();
        // The host keeps these across tests: put back the app in front and no install right.
        shadowOf(am()).setProcesses(foreground);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    private ActivityManager am() {
        return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Starts a download of the file and waits for the status the service sends to an observer. */
    private int download(String file, AdDownloadService service) throws InterruptedException {
        String url = server.getBaseUrl() + "/ad/file/" + file;
        Intent start = new Intent(app, AdDownloadService.class)
                .putExtra("download_url", url)
                .putExtra("app_name", "Game")
                .putExtra("package_name", "com.example.game")
                .putExtra("download_complete_urls", "[\"" + server.getBaseUrl() + "/ad/track/complete\"]")
                .putExtra("install_start_urls", "[\"" + server.getBaseUrl() + "/ad/track/install\"]");
        service.onStartCommand(start, 0, 1);
        BlockingQueue<Integer> status = new ArrayBlockingQueue<>(1);
        service.onStartCommand(new Intent(app, AdDownloadService.class)
                .setAction("com.lormeno.priory.download.action.OBSERVE_DOWNLOAD")
                .putExtra("url_md5", HashUtils.md5(url))
                .putExtra("download_subscription_id", "test")
                .putExtra("download_result_receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        status.add(resultCode);
                    }
                }), 0, 2);
        Integer result = status.poll(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result == null ? -1 : result;
    }

    private String notificationText() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10001);
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void apkIsDownloadedAndTheInstallerOpensWhileTheAppIsAway() throws Exception {
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am()).setProcesses(Collections.singletonList(away));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        AdDownloadService service = Robolectric.buildService(AdDownloadService.class).create().get();

        assertEquals(2, download("game.apk", service));

        File apk = new File(app.getFilesDir(), "IFlyAdDownload/" + HashUtils.md5(server.getBaseUrl() + "/ad/file/game.apk") + ".apk");
        assertTrue(apk.length() > 0);
        assertEquals("Game 请点击安装", notificationText());
        // Notifications are not granted: the service first asks for them, then opens the installer.
        Intent permission = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadPermissionActivity.class.getName(), permission.getComponent().getClassName());
        assertEquals("notification", permission.getStringExtra("permission_mode"));
        Intent install = null;
        for (int i = 0; i < 50 && install == null; i++) {
            Thread.sleep(100);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.mibelor.multiaid.iFlyFileProvider", install.getData().getAuthority());
        for (int i = 0; i < 50 && server.ad.pings.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertTrue(server.ad.pings.containsAll(java.util.Arrays.asList("complete", "install")));
    }

    @Test
    public void aMissingFileEndsInStatus4() throws Exception {
        AdDownloadService service = Robolectric.buildService(AdDownloadService.class).create().get();

        assertEquals(4, download("missing.apk", service));

        assertEquals("Game 下载失败", notificationText());
        assertFalse(new File(app.getFilesDir(), "IFlyAdDownload").list().length > 0);
    }
}
