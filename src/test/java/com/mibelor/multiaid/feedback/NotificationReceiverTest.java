package com.mibelor.multiaid.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.mibelor.multiaid.DownloadService;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The receiver that start-up registers. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // The A/B group the About screen's test dialog writes.
    private final File abTestFile = new File(Environment.getExternalStorageDirectory(), "." + app.getPackageName() + "/.test.cfg");
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.startForApp();
    }

    @After
    public void tearDown() {
        server.stop();
        abTestFile.delete();
    }

    private List<Intent> started(String action) {
        return shadowOf(app).getAllStartedServices().stream()
                .filter(intent -> (app.getPackageName() + action).equals(intent.getAction())).collect(Collectors.toList());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private void connectivityChangeThenWait(long seconds) throws InterruptedException {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver's worker starts the 10 s debounce, then the background service.
        waitFor(() -> shadowOf(app).getAllStartedServices().stream()
                .anyMatch(intent -> "com.galtenor.kxqp.action.SmtServService".equals(intent.getAction())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void connectivityChangeAsksForComponentCheckAfterDebounce() throws Exception {
        connectivityChangeThenWait(9);
        Thread.sleep(200);
        assertTrue(started(".action.downloadcomp").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !started(".action.downloadcomp").isEmpty());
        Intent intent = started(".action.downloadcomp").get(0);
        assertEquals(app.getPackageName(), intent.getPackage());
        assertTrue(intent.getBooleanExtra("checkPeriod", false));
    }

    @Test
    public void componentCheckOnMobileWaitsADay() throws Exception {
        // The test device's network is mobile data, where a check done today is not repeated.
        app.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS).edit().putLong("check_time", System.currentTimeMillis()).apply();
        connectivityChangeThenWait(10);
        Thread.sleep(500);
        assertTrue(started(".action.downloadcomp").isEmpty());
    }

    private void sendResDownload() throws InterruptedException {
        Intent intent = new Intent(app.getPackageName() + ".action.phone_res_download");
        intent.putExtra("pkg", app.getPackageName());
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resDownloadSendsOneIntentPerListedUpdate() throws Exception {
        String files = server.getBaseUrl() + "/update/file/";
        server.update.addFile("core.zip", "core");
        server.update.addFile("forced.apk", "forced");
        server.update.add("zip", "3", files + "core.zip", "a74ad8dfacd4f985eb3977517615ce25", 2 << 20, false);
        server.update.add("apk", "1", files + "empty.apk", "bb", 0, false);
        server.update.add("apk", "2", files + "big.apk", "cc", 2 << 20, false);
        server.update.add("apk", "4", files + "forced.apk", "dd", 2 << 20, true);
        sendResDownload();
        Thread.sleep(500);
        assertTrue("no A/B group, no fetch", started(".action.download").isEmpty());

        abTestFile.getParentFile().mkdirs();
        Files.write(abTestFile.toPath(), "B".getBytes());
        app.getSharedPreferences("ab_test", Context.MODE_PRIVATE).edit().clear().apply();
        sendResDownload();
        waitFor(() -> started(".action.download").size() == 2);
        List<Intent> downloads = started(".action.download");
        assertEquals(2, downloads.size());
        assertEquals("core.zip", downloads.get(0).getStringExtra("filename"));
        assertEquals(files + "core.zip", downloads.get(0).getStringExtra("urlpath"));
        assertEquals(new File(app.getApplicationInfo().dataDir, "apk").getPath(), downloads.get(0).getStringExtra("filepath"));
        assertEquals("forced.apk", downloads.get(1).getStringExtra("filename"));
        assertTrue(downloads.get(1).getBooleanExtra("force", false));

        // The download service keeps a file only when its md5 matches.
        ServiceController<DownloadService> core = Robolectric.buildService(DownloadService.class, downloads.get(0)).create().startCommand(0, 1);
        ServiceController<DownloadService> forced = Robolectric.buildService(DownloadService.class, downloads.get(1)).create().startCommand(0, 1);
        waitFor(() -> shadowOf(core.get()).isStoppedBySelf() && shadowOf(forced.get()).isStoppedBySelf());
        assertTrue(new File(downloads.get(0).getStringExtra("filepath"), "core.zip").exists());
        assertFalse(new File(downloads.get(1).getStringExtra("filepath"), "forced.apk").exists());
    }
}
