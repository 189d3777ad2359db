package com.mibelor.multiaid.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.ui.MainActivity;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import engine.CloneEngine;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AbiAssistantTest {

    private static final byte[] ASSISTANT = "assistant apk".getBytes();
    private LocalServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SpM.prefsCache.clear();
        server = LocalServer.startForApp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** FileProvider keeps the first test's files folder per authority; each test has its own. */
    @After
    public void tearDown() throws Exception {
        server.stop();
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A device app and its clone, whose APK has native code for the given ABI folder only. */
    private void cloneApp(String pkg, String abiDir) throws Exception {
        File apk = new File(activity.getCacheDir(), pkg + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/" + abiDir + "/libapp.so"));
            zip.closeEntry();
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(activity.getPackageManager()).installPackage(info);
        CloneEngine.get(activity).add(pkg, 0, pkg);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.common_dialog_message)).getText().toString();
    }

    /** The prompt that asks for the assistant, once it shows. */
    private Dialog assistantPrompt() throws InterruptedException {
        String text = activity.getString(R.string.assistant_needed);
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.common_dialog_message) != null
                        && text.equals(message(dialog))) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void otherAbiCloneAsksForAssistantAndHandsTheDownloadToTheInstaller() throws Exception {
        server.assistant.putAssistant(ASSISTANT);
        cloneApp("com.example.arm32", "armeabi-v7a");
        // The readiness check runs on a start that finds the engine down.
        Field ready = GameUtil.class.getDeclaredField("engineReady");
        ready.setAccessible(true);
        ready.set(null, false);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assistantPrompt().findViewById(R.id.common_dialog_right).performClick();
        Intent[] install = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                install[0] = Intent.ACTION_VIEW.equals(next.getAction()) ? next : install[0];
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(activity.getFilesDir(), "apk/assistant.apk");
        assertArrayEquals(ASSISTANT, Files.readAllBytes(apk.toPath()));
        assertTrue(SpM.getLong(activity, "abi_config", "assistant_start_install_time", 0L) > 0);
    }

    @Test
    public void refusedDownloadToastsAndInstallsNothing() throws Exception {
        server.assistant.putAssistant(ASSISTANT);
        cloneApp("com.example.arm32", "armeabi-v7a");
        AbiManager.check(activity);
        Dialog prompt = assistantPrompt();
        server.assistant.putAssistant(null);

        prompt.findViewById(R.id.common_dialog_right).performClick();
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(activity.getFilesDir(), "apk/assistant.apk").exists());
    }

    @Test
    public void onlyNativeCodeForTheOtherAbiNeedsTheAssistant() throws Exception {
        assertTrue(AbiManager.K0(activity, app("lib/armeabi-v7a/a.so")));
        assertFalse(AbiManager.K0(activity, app("lib/arm64-v8a/a.so")));
        assertFalse(AbiManager.K0(activity, app("lib/armeabi-v7a/a.so", "lib/arm64-v8a/a.so")));
        assertFalse(AbiManager.K0(activity, app("classes.dex")));
    }

    private AppInfo app(String... entries) throws Exception {
        File apk = File.createTempFile("app", ".apk", activity.getCacheDir());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
            }
        }
        AppInfo app = new AppInfo("com.example.app", 0, "app");
        app.setApkPath(apk.getPath());
        return app;
    }
}
