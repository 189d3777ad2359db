package com.mibelor.multiaid.ui;

import static testutil.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import testutil.FreshProcess;
import org.junit.Before;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.mirror.ui.MirrorProducerActivity;
import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.DownloadService;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.AddGameActivity;
import com.mibelor.multiaid.feedback.CommentWebActivity;
import com.mibelor.multiaid.feedback.FreeTrialCallback;
import com.mibelor.multiaid.feedback.LockEntryActivity;
import com.mibelor.multiaid.feedback.PrivateHomeActivity;
import com.mibelor.multiaid.free.FTI;
import com.mibelor.multiaid.pay.PU;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import engine.CloneEngine;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class HomeGridTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset(app);
    }

    /** An app on the device with a launcher screen. */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** The main screen, past the grid's first 800 ms (its cells are not rebound then), with the engine up. */
    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(800);
            waitFor(GameUtil::isReady);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return main;
    }

    /** The cells on screen, laid out. */
    private static List<View> cells(MainActivity main) {
        GridView grid = main.findViewById(R.id.app_grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 8000);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add(grid.getChildAt(i));
        }
        return cells;
    }

    private static String name(View cell) {
        TextView use = cell.findViewById(R.id.item_app_name_use);
        if (use != null && ((View) use.getParent()).getVisibility() == View.VISIBLE) {
            return use.getText().toString();
        }
        return ((TextView) cell.findViewById(R.id.item_app_name)).getText().toString();
    }

    private static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (View cell : cells(main)) {
            names.add(name(cell));
        }
        return names;
    }

    private static View cell(MainActivity main, String name) {
        for (View cell : cells(main)) {
            if (name.equals(name(cell))) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + name + " in " + names(main));
    }

    private static void tap(MainActivity main, String name) {
        cell(main, name).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The next activity started that is not this app's own. */
    private Intent launched(MainActivity main) {
        for (Intent next; (next = nextStarted(main)) != null; ) {
            if (next.getComponent() != null && !app.getPackageName().equals(next.getComponent().getPackageName())) {
                return next;
            }
        }
        return null;
    }

    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Taps the add screen's row of the app named name, once the list shows it. */
    private static boolean pick(AddGameActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.add_game_lv);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.add_game_tv)).getText().toString())) {
                return row.findViewById(R.id.game_item_ll).performClick();
            }
        }
        return false;
    }

    private Intent nextStarted(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theGridShowsTheEnginesClonesWithThePrivateSpaceAndTheAddButton() {
        install("com.example.zebra", "Zebra");
        CloneEngine.get(app).add("com.example.zebra", 0, "Zebra");
        MainActivity main = start();
        List<String> names = names(main);
        assertEquals(app.getString(R.string.priv_sz), names.get(0));
        assertEquals("Zebra", names.get(1));
        assertEquals(app.getString(R.string.gamebox_add_text), names.get(names.size() - 1));
    }

    @Test
    public void aTapLaunchesTheCloneAfterTheFirstTimeTypeChoiceAndASecondTapSoonAfterIsIgnored() throws Exception {
        install("com.example.zebra", "Zebra");
        CloneEngine.get(app).add("com.example.zebra", 0, "Zebra");
        MainActivity main = start();
        tap(main, "Zebra");
        assertNull(launched(main));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.install_type_inner));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("com.example.zebra", launched(main).getComponent().getPackageName());

        Thread.sleep(800);
        tap(main, "Zebra");
        assertEquals("com.example.zebra", launched(main).getComponent().getPackageName());
        tap(main, "Zebra");
        assertNull(launched(main));
    }

    @Test
    public void aCloneWhoseAppIsGoneFromTheDeviceOffersTheMarket() {
        CloneEngine engine = CloneEngine.get(app);
        engine.add("com.example.gone", 0, "Gone").settings.put("type", "0");
        engine.update(engine.find("com.example.gone", 0));
        MainActivity main = start();
        tap(main, "Gone");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.multi_app_install_status_content, "Gone"),
                ((TextView) dialog.findViewById(R.id.common_dialog_message)).getText().toString());
        dialog.findViewById(R.id.common_dialog_right).performClick();
        assertEquals("market://details?id=com.example.gone", nextStarted(main).getDataString());
        assertNull(launched(main));
    }

    @Test
    public void anIndependentCopyOpensTheProducerScreenOrLaunchesTheInstalledCopy() throws Exception {
        install("com.example.zebra", "Zebra");
        CloneEngine engine = CloneEngine.get(app);
        engine.add("com.example.zebra", 0, "Zebra").settings.put("type", "1");
        engine.update(engine.find("com.example.zebra", 0));
        MainActivity main = start();
        String name = "Zebra" + app.getString(R.string.app_independent);
        tap(main, name);
        Intent producer = nextStarted(main);
        assertEquals(MirrorProducerActivity.class.getName(), producer.getComponent().getClassName());
        assertEquals("com.example.zebra", producer.getStringExtra(MirrorProducerActivity.EXTRA_PKG));
        assertFalse(producer.getBooleanExtra(MirrorProducerActivity.EXTRA_INSTALLED, false));

        install("com.example.zebra.alone0", "Zebra copy");
        Thread.sleep(800);
        tap(main, name);
        assertEquals("com.example.zebra.alone0", nextStarted(main).getComponent().getPackageName());
        assertTrue(nextStarted(main).getBooleanExtra(MirrorProducerActivity.EXTRA_INSTALLED, false));
    }

    @Test
    public void aRecommendedAppOnTheDeviceIsClonedByATap() {
        install("com.tencent.mobileqq", "QQ");
        MainActivity main = start();
        assertEquals(Arrays.asList(app.getString(R.string.priv_sz), "微信", "QQ", app.getString(R.string.gamebox_add_text)),
                names(main));
        tap(main, "QQ");
        assertNotNull(CloneEngine.get(app).find("com.tencent.mobileqq", 0));
        assertEquals(Arrays.asList(app.getString(R.string.priv_sz), "QQ", "微信", app.getString(R.string.gamebox_add_text)),
                names(main));
        assertEquals(View.VISIBLE, cell(main, "QQ").findViewById(R.id.rl_use_view_parent).getVisibility());
    }

    @Test
    public void theAddButtonOpensTheAddScreenWhoseAddShowsInTheGridAndThePrivateSpaceUnpaidOpensThePrivacyPage() throws Exception {
        install("com.example.zebra", "Zebra");
        SpM.putBoolean(app, "user_phone_info", "batch_add_switch", false);
        MainActivity main = start();
        tap(main, app.getString(R.string.gamebox_add_text));
        Intent add = nextStarted(main);
        assertEquals(AddGameActivity.class.getName(), add.getComponent().getClassName());
        AddGameActivity screen = Robolectric.buildActivity(AddGameActivity.class, add).setup().get();
        for (int i = 0; i < 200 && !pick(screen, "Zebra"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        for (int i = 0; i < 200 && !names(main).contains("Zebra"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull(CloneEngine.get(app).find("com.example.zebra", 0));
        assertEquals("Zebra", names(main).get(1));

        Thread.sleep(300);
        tap(main, app.getString(R.string.priv_sz));
        assertEquals("com.mibelor.multiaid.banner.PrivacyActivity", nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aCloneWaitingOrInstallingOrGoneFromTheEngineDoesNotLaunch() throws Exception {
        install("com.example.zebra", "Zebra");
        CloneEngine engine = CloneEngine.get(app);
        engine.add("com.example.wait", 0, "Wait").state = 1;
        engine.add("com.example.busy", 0, "Busy").state = 2;
        engine.add("com.example.zebra", 0, "Zebra").settings.put("type", "0");
        engine.update(engine.find("com.example.zebra", 0));
        MainActivity main = start();
        tap(main, app.getString(R.string.waitting_install));
        assertEquals(app.getString(R.string.waiting_app), ShadowToast.getTextOfLatestToast());
        Thread.sleep(800);
        tap(main, "Busy");
        assertEquals(app.getString(R.string.toast_adv_animation), ShadowToast.getTextOfLatestToast());
        engine.remove("com.example.zebra", 0);
        Thread.sleep(800);
        tap(main, "Zebra");
        assertEquals(app.getString(R.string.app_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(launched(main));
    }

    @Test
    public void aSingleAddClonesUnderTheNextFreeUidAndRecommendationsLeaveOnceClonedOrDeleted() {
        install("com.example.zebra", "Zebra");
        install("com.tencent.mobileqq", "QQ");
        CloneEngine.get(app).add("com.example.zebra", 0, "Zebra");
        CloneEngine.get(app).add("com.tencent.mobileqq", 0, "QQ");
        SpM.putBoolean(app, "has_delete_recomm_mm", "has_delete_recomm_mm_com.tencent.mm", true);
        MainActivity main = start();
        String add = app.getString(R.string.gamebox_add_text);
        assertEquals(Arrays.asList(app.getString(R.string.priv_sz), "Zebra", "QQ", add), names(main));

        app.sendBroadcast(new Intent(app.getPackageName() + AppConfigManager.ACTION_SUFFIX)
                .putExtra("type", AppConfigManager.TYPE_NORMAL).putExtra("pkg", "com.example.zebra"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(CloneEngine.get(app).find("com.example.zebra", 1));
        assertEquals(Arrays.asList(app.getString(R.string.priv_sz), "Zebra", "QQ", "Zebra", add), names(main));
    }

    @Test
    public void thePrivateSpaceOfATrialUserOpensThePrivateHome() throws Exception {
        LocalServer server = LocalServer.startForApp();
        try {
            FTI.getInstance().requestFreeTrial(app, new FreeTrialCallback() {
                @Override
                public void onResult(boolean success, boolean received) {
                }

                @Override
                public void onError() {
                }
            });
            waitFor(() -> PU.isTrial(app));
            MainActivity main = start();
            tap(main, app.getString(R.string.priv_sz));
            Intent open = nextStarted(main);
            assertEquals("show_lock_app", open.getAction());
            LockEntryActivity entry = Robolectric.buildActivity(LockEntryActivity.class, open).setup().get();
            assertEquals(PrivateHomeActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void promotionIconsFromTheServerOpenTheirPageOrDownloadTheirApkAndOneCanBeDeleted() throws Exception {
        LocalServer server = LocalServer.startForApp();
        try {
            String page = server.getBaseUrl() + "/page/faq";
            server.ad.putFile("game.apk", "apk".getBytes());
            server.activityIcons.add(new JSONObject().put("id", "7").put("type", "1").put("name", "Offer").put("url", page).put("deletable", true));
            server.activityIcons.add(new JSONObject().put("id", "8").put("type", "11").put("name", "Game")
                    .put("package", "com.example.game").put("url", server.getBaseUrl() + "/ad/file/game.apk"));
            MainActivity main = start();
            waitFor(() -> names(main).contains("Game"));
            String add = app.getString(R.string.gamebox_add_text);
            assertEquals(Arrays.asList(app.getString(R.string.priv_sz), "微信", "QQ", "Offer", "Game", add), names(main));

            cell(main, "Offer").findViewById(R.id.root_relative).performClick();
            Intent open = nextStarted(main);
            assertEquals(CommentWebActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(page, open.getStringExtra("click_url"));

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Thread.sleep(1000);
            cell(main, "Game").findViewById(R.id.root_relative).performClick();
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.go_on));
            Intent download = shadowOf(app).getNextStartedService();
            while (!(app.getPackageName() + ".action.download").equals(download.getAction())) {
                download = shadowOf(app).getNextStartedService();
            }
            Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
            File apk = new File(download.getStringExtra("filepath"), "com.example.game0.apk");
            waitFor(apk::exists);
            assertEquals("apk", new String(Files.readAllBytes(apk.toPath())));

            assertEquals(View.GONE, cell(main, "Game").findViewById(R.id.delete_item).getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Thread.sleep(1000);
            View offer = cell(main, "Offer").findViewById(R.id.root_relative);
            long down = SystemClock.uptimeMillis();
            offer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 600));
            offer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull("a long press only asks to delete", nextStarted(main));
            cell(main, "Offer").findViewById(R.id.delete_item).performClick();
            assertEquals(Arrays.asList(app.getString(R.string.priv_sz), "微信", "QQ", "Game", add), names(main));
        } finally {
            server.stop();
        }
    }
}
