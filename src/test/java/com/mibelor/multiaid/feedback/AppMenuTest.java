package com.mibelor.multiaid.feedback;

import static testutil.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import testutil.FreshProcess;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.multiaid.DragState;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.banner.CustomGridView;
import com.mibelor.multiaid.banner.VipPayActivity;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import engine.CloneEngine;
import localserver.LocalServer;

/**
 * The per-app menu (long-press on a clone in the home grid) and what its items do, and the clone
 * grids of one uid that its change style and change position items show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMenuTest {
    private static final String PKG = "com.example.notes";
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private MainActivity main;
    private GridView grid;
    private CustomPopupWindow menu;

    @Before
    public void setUp() throws Exception {
        SpM.prefsCache.clear();
        FreshProcess.reset(app);
        server = LocalServer.startForApp();
        clone(PKG, "Notes");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = main.findViewById(R.id.app_grid);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void clone(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        CloneEngine.get(app).add(pkg, 0, label);
    }

    /** The grid cell of the clone, or null when the grid doesn't show it. */
    private View cell() {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof AppInfo && PKG.equals(((AppInfo) item).getPackageName())) {
                return grid.getAdapter().getView(i, null, grid);
            }
        }
        return null;
    }

    private List<String> openMenu() throws InterruptedException {
        return openMenu(cell());
    }

    /** Long-presses the cell and lists the texts of the menu that opens. */
    private List<String> openMenu(View target) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(target.performLongClick());
        waitFor(() -> shadowOf(app).getLatestPopupWindow() instanceof CustomPopupWindow
                && shadowOf(app).getLatestPopupWindow().isShowing());
        menu = (CustomPopupWindow) shadowOf(app).getLatestPopupWindow();
        RecyclerView items = menu.recyclerView;
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        items.layout(0, 0, 1080, items.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            texts.add(((TextView) items.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        return texts;
    }

    private void clickItem(int textRes) {
        RecyclerView items = menu.recyclerView;
        for (int i = 0; i < items.getChildCount(); i++) {
            View child = items.getChildAt(i);
            if (main.getString(textRes).equals(((TextView) child.findViewById(R.id.item_name)).getText().toString())) {
                child.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + main.getString(textRes));
    }

    @Test
    public void longPressOpensMenuAndCustomNameRenamesTheClone() throws Exception {
        List<String> texts = openMenu();
        assertTrue(texts.toString(), texts.containsAll(List.of(main.getString(R.string.pop_add_icon),
                main.getString(R.string.pop_custom_icon), main.getString(R.string.pop_custom_name),
                main.getString(R.string.lock_manager_name), main.getString(R.string.pop_repair_app),
                main.getString(R.string.pop_change_pos), main.getString(R.string.pop_change_style),
                main.getString(R.string.pop_delete_app))));

        clickItem(R.string.pop_custom_name);
        assertFalse(menu.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_app_name)).setText("Work notes");
        dialog.findViewById(R.id.tv_save_changed).performClick();
        waitFor(() -> "Work notes".equals(CloneEngine.get(app).find(PKG, 0).settings.get("gname")));

        main.getMainFragment().loadApps();
        assertTrue(texts(cell()).contains("Work notes"));
    }

    @Test
    public void deleteRemovesTheCloneFromEngineAndGrid() throws Exception {
        openMenu();
        clickItem(R.string.pop_delete_app);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertNotNull(CloneEngine.get(app).find(PKG, 0));
        confirm.findViewById(R.id.common_dialog_right).performClick();
        assertNull(CloneEngine.get(app).find(PKG, 0));
        assertNull(cell());
    }

    @Test
    public void privateLockStaysBehindTheVipGate() throws Exception {
        openMenu();
        clickItem(R.string.lock_manager_name);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.app_lock_vip_rights_content), String.valueOf(shadowOf(offer).getMessage()));
        // the free trial is not offered: nothing opens
        offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        openMenu();
        clickItem(R.string.lock_manager_name);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // open VIP shows the VIP page once, and not the lock screen
        assertEquals(VipPayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void freeTrialOpensTheLockOnceOnly() throws Exception {
        SpM.putBoolean(main, "alipay", "js2_show_free_trial", true);
        openMenu();
        clickItem(R.string.lock_manager_name);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> main.getString(R.string.congratulation_for_get_free).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("show_lock_app", shadowOf(main).getNextStartedActivity().getAction());

        openMenu();
        clickItem(R.string.lock_manager_name);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void addToDesktopPinsTheShortcutAfterTheGuideUnlessTheLauncherCannot() throws Exception {
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);
        openMenu();
        clickItem(R.string.pop_add_icon);
        Dialog guide = ShadowDialog.getLatestDialog();
        ((CheckBox) guide.findViewById(R.id.cb_noToast)).setChecked(true);
        guide.findViewById(R.id.btn_left).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Notes", ((TextView) confirm.findViewById(R.id.tv_app_name)).getText().toString());
        confirm.findViewById(R.id.pop_sure_but).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(PKG + "_0"), shortcuts.getPinnedShortcuts().stream().map(ShortcutInfo::getId).collect(Collectors.toList()));

        // not reminded again: straight to the shortcut dialog; a launcher without pinned shortcuts only says so
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(false);
        openMenu();
        clickItem(R.string.pop_add_icon);
        assertEquals(main.getString(R.string.can_not_add_shortcut), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
    }

    @Test
    public void checkUpdateOffersTheUpdateServicesNewerBuildAndDownloadsIt() throws Exception {
        File installed = new File(app.getFilesDir(), "notes.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(installed))) {
            zip.putNextEntry(new ZipEntry("lib/arm64-v8a/libnotes.so"));
            zip.write(1);
        }
        PackageInfo info = app.getPackageManager().getPackageInfo(PKG, 0);
        info.applicationInfo.sourceDir = installed.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getSharedPreferences("ab_test", 0).edit().putString("group", "B").apply();
        File update = new File(AppUpdateUtil.getApkPath(app, PKG));
        update.getParentFile().mkdirs();
        Files.write(update.toPath(), new byte[]{0});
        String url = server.getBaseUrl() + server.update.addFile("notes-5.apk", "build 5");
        server.update.add(PKG, "5", url, "03a5a09df53e91d095e916ede369e50f", 7, false);

        List<String> texts = openMenu();
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.pop_app_update)));
        clickItem(R.string.pop_app_update);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.app_wechat_need_update),
                ((TextView) offer.findViewById(R.id.common_dialog_message)).getText().toString());
        offer.findViewById(R.id.common_dialog_right).performClick();
        waitFor(() -> update.length() == "build 5".length());
    }

    /** The clone grid of uid 0, shown by the menu's change style or change position item. */
    private CustomGridView cloneGrid(int item) throws InterruptedException {
        openMenu();
        clickItem(item);
        View scroller = main.findViewById(R.id.main_scroller);
        waitFor(() -> scroller.getVisibility() == View.VISIBLE);
        CustomGridView uidGrid = (CustomGridView) ((ViewGroup) main.findViewById(R.id.clone_groups)).getChildAt(0);
        uidGrid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        uidGrid.layout(0, 0, 1080, uidGrid.getMeasuredHeight());
        uidGrid.draw(new Canvas(Bitmap.createBitmap(1080, Math.max(1, uidGrid.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
        return uidGrid;
    }

    @Test
    public void cloneGridShowsTheUidAndAnUnpaidTapGoesToThePayPath() throws Exception {
        CustomGridView uidGrid = cloneGrid(R.string.pop_change_style);
        assertEquals(PKG, uidGrid.getList().get(0).getPackageName());
        assertTrue(texts(uidGrid.getChildAt(0)).contains("Notes"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        uidGrid.getChildAt(0).findViewById(R.id.root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VipPayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(CloneEngine.get(app).isRunning(PKG, 0));
    }

    @Test
    public void cloneGridMenuDeletesAndDragReorders() throws Exception {
        clone("com.example.maps", "Maps");
        main.getMainFragment().loadApps();
        CustomGridView uidGrid = cloneGrid(R.string.pop_change_pos);
        assertEquals(0, DragState.editUid);
        View first = uidGrid.getChildAt(0);
        View second = uidGrid.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        uidGrid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, first.getLeft() + 10, first.getTop() + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        int x = second.getLeft() + second.getWidth() / 2;
        int y = second.getTop() + second.getHeight() / 2;
        uidGrid.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, y, 0));
        uidGrid.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0));
        List<CloneEngine.Clone> order = CloneEngine.get(app).list(0);
        assertEquals("com.example.maps", order.get(0).pkg);
        assertEquals(PKG, order.get(1).pkg);

        main.findViewById(R.id.tv_sort_done).performClick();
        assertEquals(-1, DragState.editUid);
        uidGrid = cloneGrid(R.string.pop_change_style);
        openMenu(uidGrid.getChildAt(1).findViewById(R.id.root));
        clickItem(R.string.pop_delete_app);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
        assertNull(CloneEngine.get(app).find(PKG, 0));
        assertEquals(1, uidGrid.getList().size());
    }

    @Test
    public void customIconStoresTheChosenTileAndTheGridShowsIt() throws Exception {
        openMenu();
        clickItem(R.string.pop_custom_icon);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView icons = dialog.findViewById(R.id.icon_recycler_view);
        icons.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        icons.layout(0, 0, 1080, icons.getMeasuredHeight());
        icons.getChildAt(1).performClick();
        dialog.findViewById(R.id.pop_sure_but).performClick();
        assertEquals("custom_photo", CloneEngine.get(app).find(PKG, 0).settings.get("ppath"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap shown = ((BitmapDrawable) cell().findViewById(R.id.item_app_icon).getBackground()).getBitmap();
        assertEquals(0xFFFF7A59, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void repairStopsAndReinstallsTheCloneAndDebugModeShowsItsAppInfo() throws Exception {
        ComponentName launcher = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        assertTrue(CloneEngine.get(app).launch(null, PKG, 0));
        assertFalse(openMenu().contains(main.getString(R.string.pop_app_info)));
        clickItem(R.string.pop_repair_app);
        waitFor(() -> main.getString(R.string.repair_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CloneEngine.get(app).isRunning(PKG, 0));
        assertTrue(CloneEngine.get(app).isInstalled(PKG));
        assertNotNull(CloneEngine.get(app).find(PKG, 0));

        SpM.putBoolean(main, "user_phone_info", "ad_debug", true);
        openMenu();
        clickItem(R.string.pop_app_info);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("* pkg:\t" + PKG));
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
