package com.mibelor.multiaid.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.Duration;
import java.util.Collections;

import engine.CloneEngine;

/** The memory clean: the running clones with the memory bars, clean all and the white list. */
@Config(shadows = TaskManagerTest.ProcessMemory.class)
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    /** The device's memory of each process: a pid's PSS is pid MB; the app's own Dalvik part 20 MB. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = pids[i] * 1024;
                infos[i].dalvikPrivateDirty = 20 * 1024;
            }
            return infos;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private CloneEngine engine;

    @Before
    public void runningClones() throws InterruptedException {
        for (String pkg : new String[]{"com.a", "com.b"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = pkg;
            launcher.activityInfo.name = pkg + ".Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
        }
        engine = CloneEngine.get(app);
        engine.add("com.a", 0, "Alpha");
        engine.add("com.b", 0, "Beta");
        engine.add("com.a", 1, "Alpha");
        assertTrue(engine.launch(null, "com.a", 0) && engine.launch(null, "com.b", 0) && engine.launch(null, "com.a", 1));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1024L * 1024 * 1024;
        ShadowActivityManager device = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        device.setMemoryInfo(memory);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.a", 150, new String[]{"com.a"});
        device.setProcesses(Collections.singletonList(process));
        // The engine comes up off the main thread after the app's start.
        testutil.Wait.waitFor(GameUtil::isReady);
    }

    private static void waitFor(TaskManagerActivity activity, int rows) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = activity.findViewById(R.id.task_content_list);
            if (list.getAdapter() != null && list.getAdapter().getCount() == rows
                    && activity.findViewById(R.id.progerss_layout).getVisibility() == View.GONE) {
                return;
            }
            Thread.sleep(10);
        }
    }

    private static void layOut(ListView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static long totalMemoryKb() throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            return Long.parseLong(reader.readLine().replaceAll("\\D+", ""));
        }
    }

    @Test
    public void listsRunningClonesWithMemoryAndCleansAllButTheWhiteList() throws Exception {
        TaskManagerActivity activity = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
        waitFor(activity, 4);
        ListView list = activity.findViewById(R.id.task_content_list);
        View alpha = list.getAdapter().getView(1, null, list);
        assertEquals("Alpha", text(alpha, R.id.task_game_tv));
        assertEquals("150 M", text(alpha, R.id.task_memory_tv));
        assertEquals("Alpha 2", text(list.getAdapter().getView(3, null, list), R.id.task_game_tv));
        assertEquals(Math.round(totalMemoryKb() / 1024f), Math.round(Float.parseFloat(text(activity.getWindow().getDecorView(),
                R.id.tv_total_mm).replace("M", ""))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("the bar fills up to the system's share", ((MemoryProgressView) activity.findViewById(R.id.task_progressbar)).getProgress() > 0);

        activity.findViewById(R.id.task_whiteList).performClick();
        WhiteListActivity whiteList = Robolectric.buildActivity(WhiteListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) ((android.view.ViewGroup) whiteList.findViewById(android.R.id.content)).getChildAt(0);
        rows.performItemClick(null, 1, 1);
        assertTrue(TaskCleaner.getInstance(app).isWhiteListed("com.b", 0));

        engine.find("com.a", 1).settings.put("assistant", "1");
        activity.findViewById(R.id.task_clean).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(activity, 3);
        assertFalse(engine.isRunning("com.a", 0));
        assertTrue("white-listed", engine.isRunning("com.b", 0));
        assertTrue("runs in the assistant: its kill waits", engine.isRunning("com.a", 1));
        assertEquals("com.a_1", app.getSharedPreferences("clean_record", 0).getString("record_1", ""));
        assertEquals(app.getString(R.string.clean_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cleanAllWithNoRowOnScreenKillsAtOnceAndFreesTheList() throws Exception {
        TaskManagerActivity activity = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
        waitFor(activity, 4);
        ListView list = activity.findViewById(R.id.task_content_list);
        layOut(list, 0);
        assertEquals("only the header row", 0, list.getLastVisiblePosition());
        activity.findViewById(R.id.task_clean).performClick();
        waitFor(activity, 1);
        assertFalse(engine.isRunning("com.a", 0) || engine.isRunning("com.b", 0) || engine.isRunning("com.a", 1));
        assertTrue(list.isEnabled());
    }

    @Test
    public void cleanAllWithOnlyTheFirstRowEverShownSlidesItOutAndReloads() throws Exception {
        TaskManagerActivity activity = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
        waitFor(activity, 4);
        ListView list = activity.findViewById(R.id.task_content_list);
        for (int height = 10; list.getLastVisiblePosition() < 1; height += 10) {
            layOut(list, height);
        }
        assertEquals(1, list.getLastVisiblePosition());
        activity.findViewById(R.id.task_clean).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(activity, 1);
        assertFalse(engine.isRunning("com.a", 0) || engine.isRunning("com.b", 0) || engine.isRunning("com.a", 1));
    }

    @Test
    public void aReloadOnResumeChangesTheRowsOnlyWhenTheListIsTold() throws Exception {
        org.robolectric.android.controller.ActivityController<TaskManagerActivity> controller =
                Robolectric.buildActivity(TaskManagerActivity.class).setup();
        TaskManagerActivity activity = controller.get();
        waitFor(activity, 4);
        ListView list = activity.findViewById(R.id.task_content_list);
        layOut(list, 4000);
        engine.stop("com.b", 0);
        controller.pause().resume();
        for (int i = 0; i < 500 && list.getAdapter().getCount() == 4 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // A layout pass before the reload reaches the main thread sees the rows it was told of.
        list.layout(0, 0, 1080, 3999);
        waitFor(activity, 3);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aRowsCleanStopsThatCloneOnly() throws Exception {
        TaskManagerActivity activity = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
        waitFor(activity, 4);
        ListView list = activity.findViewById(R.id.task_content_list);
        layOut(list, 4000);
        View beta = list.getChildAt(2);
        assertEquals("Beta", text(beta, R.id.task_game_tv));
        beta.findViewById(R.id.task_game_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(activity, 3);
        assertFalse(engine.isRunning("com.b", 0));
        assertTrue(engine.isRunning("com.a", 0) && engine.isRunning("com.a", 1));
        assertEquals(3, list.getAdapter().getCount());
    }
}
