package com.mibelor.multiaid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mibelor.multiaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import engine.CloneEngine;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class HomeGridTest {
    private final Application app = RuntimeEnvironment.getApplication();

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

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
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

        tap(main, "Zebra");
        assertNull(launched(main));
        Thread.sleep(800);
        tap(main, "Zebra");
        assertEquals("com.example.zebra", launched(main).getComponent().getPackageName());
    }

    @Test
    public void theAddButtonOpensTheAddScreenAndThePrivateSpaceUnpaidOpensThePrivacyPage() throws Exception {
        MainActivity main = start();
        tap(main, app.getString(R.string.gamebox_add_text));
        assertEquals("com.mibelor.multiaid.feedback.AddGameActivity", nextStarted(main).getComponent().getClassName());
        Thread.sleep(300);
        tap(main, app.getString(R.string.priv_sz));
        assertEquals("com.mibelor.multiaid.banner.PrivacyActivity", nextStarted(main).getComponent().getClassName());
    }
}
