package com.mibelor.multiaid.feedback;

import static testutil.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.platforms.FindActivity;
import com.mibelor.multiaid.ui.AgreementCallback;
import com.mibelor.multiaid.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AddGameTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The add screen, opened from the main screen the way the agreement dialog's confirm opens it. */
    private AddGameActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new AgreementCallback(main).onConfirm();
        assertEquals(R.anim.slide_left_in, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddGameActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddGameActivity.class, intent).setup().get();
    }

    /** The rows on screen, each as its visible texts: section title, letter, name. */
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.add_game_lv);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 8000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder text = new StringBuilder();
            if (row.findViewById(R.id.game_item_header2_layout).getVisibility() == View.VISIBLE) {
                text.append(((TextView) row.findViewById(R.id.game_item_header2)).getText()).append(' ');
            }
            if (row.findViewById(R.id.game_item_header_layout).getVisibility() == View.VISIBLE) {
                text.append(((TextView) row.findViewById(R.id.game_item_header)).getText()).append(' ');
            }
            rows.add(text.append(((TextView) row.findViewById(R.id.add_game_tv)).getText()).toString());
        }
        return rows;
    }

    private static void tap(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.add_game_lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.add_game_tv)).getText().toString())) {
                row.findViewById(R.id.game_item_ll).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private Intent lastAddBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ((app.getPackageName() + AppConfigManager.ACTION_SUFFIX).equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void listsTheInstalledAppsInHotAndLetterSectionsWithAnIndex() throws Exception {
        install("com.example.zebra", "Zebra");
        install("com.example.apple", "apple");
        install("com.example.banana", "Banana");
        install("com.example.game", "2048");
        install("com.tencent.mm", "微信");
        install("com.android.vending", "Play Store");
        AddGameActivity activity = openFromMain();
        waitFor(() -> rows(activity).size() == 6);

        assertEquals(Arrays.asList("热门应用 微信", "其他应用(5) A apple", "B Banana", "W 微信", "Z Zebra", "# 2048"),
                rows(activity));

        View index = activity.findViewById(R.id.index_view);
        float row = index.getHeight() / 28f;
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 4, row * 26.5f, 0));
        TextView letter = activity.findViewById(R.id.tv_letter);
        assertEquals("Z", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 4, row * 26.5f, 0));
        assertEquals(View.GONE, letter.getVisibility());
    }

    @Test
    public void withNothingToAddTheEmptyViewShows() throws Exception {
        install("com.android.vending", "Play Store");
        AddGameActivity activity = openFromMain();
        waitFor(() -> activity.findViewById(R.id.add_game_no_apk_layout).getVisibility() == View.VISIBLE);
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void searchNarrowsTheListAndTheSettingsSwitchesChangeIt() throws Exception {
        install("com.example.apple", "Apple");
        install("com.example.apricot", "Apricot");
        install("com.example.banana", "Banana");
        install("com.tencent.mm", "微信");
        SpM.putString(app, "app_info", "recent_added_packages", "com.example.banana");
        AddGameActivity activity = openFromMain();
        waitFor(() -> rows(activity).size() == 6);

        activity.findViewById(R.id.ll_search).performClick();
        Intent find = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindActivity.class.getName(), find.getComponent().getClassName());
        FindActivity search = Robolectric.buildActivity(FindActivity.class, find).setup().get();
        waitFor(() -> rows(search).size() == 6);
        EditText searchText = search.findViewById(R.id.et_search);
        searchText.setText("zzqx");
        waitFor(() -> search.findViewById(R.id.add_game_no_apk_layout).getVisibility() == View.VISIBLE);
        assertTrue(rows(search).isEmpty());
        searchText.setText("ap");
        waitFor(() -> rows(search).equals(Arrays.asList("全部应用(2) A Apple", "Apricot")));

        activity.findViewById(R.id.ll_setting).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        TextView recent = popup.getContentView().findViewById(R.id.tv_recent_app_switch);
        TextView letters = popup.getContentView().findViewById(R.id.tv_letter_guide_switch);
        TextView batch = popup.getContentView().findViewById(R.id.tv_batch_switch);
        assertEquals("开", recent.getText().toString());
        assertEquals("最近添加 Banana", rows(activity).get(1));
        recent.performClick();
        assertEquals("关", recent.getText().toString());
        assertEquals(Arrays.asList("热门应用 微信", "其他应用(4) A Apple", "Apricot", "B Banana", "W 微信"), rows(activity));
        letters.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.index_view).getVisibility());
        batch.performClick();
        assertFalse(SpM.getBoolean(app, "user_phone_info", "batch_add_switch", true));

        tap(activity, "Banana");
        waitFor(activity::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Intent added = lastAddBroadcast();
        assertEquals("com.example.banana", added.getStringExtra("pkg"));
        assertEquals(AppConfigManager.TYPE_NORMAL, added.getIntExtra("type", -1));
    }

    @Test
    public void pickingAnAppAddsTheChosenNumberOfClonesWithinOneToTen() throws Exception {
        install("com.example.zebra", "Zebra");
        install("com.example.apple", "Apple");
        AddGameActivity activity = openFromMain();
        waitFor(() -> rows(activity).size() == 2);

        tap(activity, "Zebra");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView count = dialog.findViewById(R.id.batch_add_count);
        View decrease = dialog.findViewById(R.id.batch_add_decrease);
        View increase = dialog.findViewById(R.id.batch_add_increase);
        decrease.performClick();
        assertEquals("1", count.getText().toString());
        assertFalse(decrease.isEnabled());
        for (int i = 0; i < 12; i++) {
            increase.performClick();
        }
        assertEquals("10", count.getText().toString());
        assertFalse(increase.isEnabled());
        for (int i = 0; i < 7; i++) {
            decrease.performClick();
        }
        assertEquals("3", count.getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitFor(activity::isFinishing);

        Intent added = lastAddBroadcast();
        assertEquals(AppConfigManager.TYPE_BATCH, added.getIntExtra("type", -1));
        assertEquals("com.example.zebra", added.getStringExtra("pkg"));
        List<Integer> uids = new ArrayList<>();
        for (AppInfo clone : InitialData.getInstance(app).getAppList(-1, -1)) {
            if (clone.getPackageName().equals("com.example.zebra")) {
                uids.add(clone.getUid());
            }
        }
        assertEquals(Arrays.asList(0, 1, 2), uids);

        AddGameActivity again = openFromMain();
        waitFor(() -> rows(again).size() == 3);
        assertEquals("最近添加 Zebra", rows(again).get(0));
    }

    @Test
    public void theRecentListKeepsTheFourNewestAndLeavesOutHotApps() {
        for (String pkg : new String[]{"a", "b", "c", "d", "b", "e"}) {
            AddGameFragment.saveRecentApp(app, pkg);
        }
        assertEquals("e,b,d,c", SpM.getString(app, "app_info", "recent_added_packages", ""));
        com.mibelor.multiaid.AppInfo2 hot = new com.mibelor.multiaid.AppInfo2("f", "F", null);
        AddGameFragment.addableGames.add(hot);
        AddGameFragment.saveRecentApp(app, "f");
        AddGameFragment.addableGames.clear();
        assertEquals("e,b,d,c", SpM.getString(app, "app_info", "recent_added_packages", ""));
    }

    @Test
    public void anUpdateThatTargetsAnAppIsOfferedBeforeThatAppIsAdded() throws Exception {
        LocalServer server = LocalServer.startForApp();
        try {
            install("com.example.zebra", "Zebra");
            install("com.example.apple", "Apple");
            JSONObject rule = new JSONObject().put("ruleType", 0).put("minVersion", 0).put("maxVersion", 0);
            server.upgrade.setUpdate(new JSONObject().put("pkg", app.getPackageName()).put("versionCode", "99")
                    .put("url", server.getBaseUrl() + "/upgrade/apk").put("md5", "0").put("content", "新版本可用")
                    .put("targetUpdate", 1)
                    .put("pkgConfigs", new JSONArray().put(new JSONObject().put("pkgName", "com.example.apple").put("rule", rule))));
            AddGameActivity activity = openFromMain();
            waitFor(() -> rows(activity).size() == 2);

            tap(activity, "Apple");
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_message);
            assertNotNull(message);
            assertEquals("新版本可用", message.getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_left).performClick();

            Thread.sleep(1000);
            tap(activity, "Zebra");
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.batch_add_count));

            // The server has no APK at that address: the user learns that the download failed.
            ShadowDialog.getLatestDialog().dismiss();
            Thread.sleep(1000);
            tap(activity, "Apple");
            ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
            String failed = app.getString(R.string.ds_error_dload_failed);
            waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
        }
    }
}
