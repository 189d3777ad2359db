package com.mibelor.multiaid.feedback;

import static testutil.Wait.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galtenor.kxqp.ui.InitialData;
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
        clearFileProviderCache();
        server = LocalServer.startForApp();
        // Created only: running the main looper now would let the engine come up before a test
        // starts the main screen.
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        clearFileProviderCache();
    }

    /** FileProvider keeps the first test's files folder per authority; each test has its own. */
    private static void clearFileProviderCache() throws Exception {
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

    /** The main screen of a fresh start; its first resume finds the engine still coming up. */
    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return main;
    }

    @Test
    public void otherAbiCloneAsksForAssistantAndHandsTheDownloadToTheInstaller() throws Exception {
        server.assistant.putAssistant(ASSISTANT);
        cloneApp("com.example.arm32", "armeabi-v7a");

        MainActivity main = startMain();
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
    public void withTheAssistantInstalledTheLaunchAsksOnceThenHandsTheCloneToIt() throws Exception {
        cloneApp("com.example.arm32", "armeabi-v7a");
        ComponentName assistant = new ComponentName(activity.getPackageName() + ".assistant", "Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(assistant);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(assistant, launcher);
        AppInfo app = InitialData.getInstance(activity).findApp(-1, 0, "com.example.arm32");
        int[] engineLaunches = {0};

        AbiManager.launchAfterCheck(activity, app, () -> engineLaunches[0]++);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.assistant_permission_prompt), message(prompt));
        ((CheckBox) ((ViewGroup) prompt.findViewById(R.id.common_dialog_content)).getChildAt(0)).setChecked(true);
        prompt.findViewById(R.id.common_dialog_right).performClick();

        Intent[] start = new Intent[1];
        waitFor(() -> start[0] != null || (start[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(assistant.getPackageName(), start[0].getComponent().getPackageName());
        assertEquals("com.example.arm32", start[0].getStringExtra("pkg"));
        Intent handOver = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(assistant.getPackageName() + ".action.INSTALL", handOver.getAction());
        assertEquals(app.getPath(), handOver.getStringExtra("path"));
        assertTrue(SpM.getBoolean(activity, "abi_config", "start_assistant_pkg_permission_not_remind", false));
        assertEquals(0, engineLaunches[0]);

        // The next launch asks no more and goes straight to the assistant, where the clone now is.
        AbiManager.launchAfterCheck(activity, InitialData.getInstance(activity).findApp(-1, 0, "com.example.arm32"),
                () -> engineLaunches[0]++);
        assertEquals("com.example.arm32", shadowOf(activity).getNextStartedActivity().getStringExtra("pkg"));
        assertEquals(0, engineLaunches[0]);
    }

    @Test
    public void aBuiltInBuildFromTheServerIsOfferedDownloadedAndTheLaunchGoesOn() throws Exception {
        server.assistant.putAssistant(ASSISTANT);
        server.assistant.putBuild("com.example.arm32", "64-bit build".getBytes());
        cloneApp("com.example.arm32", "armeabi-v7a");
        startMain();
        assistantPrompt().dismiss();
        int[] launches = {0};

        AbiManager.launchAfterCheck(activity, InitialData.getInstance(activity).findApp(-1, 0, "com.example.arm32"),
                () -> launches[0]++);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.abi_install_prompt), message(prompt));
        prompt.findViewById(R.id.common_dialog_right).performClick();

        waitFor(() -> launches[0] == 1);
        assertEquals(activity.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        assertArrayEquals("64-bit build".getBytes(),
                Files.readAllBytes(new File(activity.getFilesDir(), "apk/com.example.arm32.apk").toPath()));
    }

    @Test
    public void onlyNativeCodeForTheOtherAbiNeedsTheAssistant() throws Exception {
        assertTrue(AbiManager.needsOtherAbi(activity, app("lib/armeabi-v7a/a.so")));
        assertFalse(AbiManager.needsOtherAbi(activity, app("lib/arm64-v8a/a.so")));
        assertFalse(AbiManager.needsOtherAbi(activity, app("lib/armeabi-v7a/a.so", "lib/arm64-v8a/a.so")));
        assertFalse(AbiManager.needsOtherAbi(activity, app("classes.dex")));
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
