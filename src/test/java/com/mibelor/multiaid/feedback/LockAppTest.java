package com.mibelor.multiaid.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelor.multiaid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import engine.CloneEngine;

/** The app lock's list: the clones of every uid, locked ones first, and the lock keys kept. */
@RunWith(RobolectricTestRunner.class)
public class LockAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clones() {
        for (String pkg : new String[]{"com.a", "com.b"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        }
        CloneEngine engine = CloneEngine.get(app);
        engine.add("com.a", 0, "Alpha");
        engine.add("com.b", 0, "Beta");
        engine.add("com.a", 1, "Alpha");
    }

    /** Opens the lock manager the way the mine page does: the action show_lock_app naming it. */
    private LockAppActivity open() throws InterruptedException {
        return waitLoaded(controller().get());
    }

    private ActivityController<LockAppActivity> controller() {
        Intent intent = new Intent("show_lock_app").setPackage(app.getPackageName())
                .putExtra("targetActivity", LockAppActivity.class.getName());
        assertEquals(LockEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Robolectric.buildActivity(LockEntryActivity.class, intent).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LockAppActivity.class, next).setup();
    }

    private static LockAppActivity waitLoaded(LockAppActivity activity) throws InterruptedException {
        for (int i = 0; i < 500 && (activity.loadingInProgress || activity.adapter == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static View row(LockAppActivity activity, int position) {
        ListView list = activity.listView;
        return activity.adapter.getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String lockKeys() {
        return app.getSharedPreferences("lock_app", 0).getString("lock_app_package", "");
    }

    @Test
    public void listsClonesAndLocksTheTappedOne() throws Exception {
        LockAppActivity activity = open();
        assertEquals(3, activity.adapter.getCount());
        View first = row(activity, 0);
        assertEquals("未加锁 (3)", text(first, R.id.lock_game_item_header));
        assertEquals("Alpha 2", text(row(activity, 2), R.id.tv_app_name).trim());

        View beta = row(activity, 1);
        row(activity, 2);
        beta.findViewById(R.id.lock_rl_list_item).performClick();
        assertEquals("the tapped row's button turns on", R.drawable.lockapp_on,
                shadowOf(beta.findViewById(R.id.but_lockapp).getBackground()).getCreatedFromResId());
        waitLoaded(activity);
        assertEquals("com.b_0", lockKeys());
        View top = row(activity, 0);
        assertEquals("Beta", text(top, R.id.tv_app_name).trim());
        assertEquals("已加锁 (1)", text(top, R.id.lock_game_item_header));
        assertEquals("未加锁 (2)", text(row(activity, 1), R.id.lock_game_item_header));

        row(activity, 0).findViewById(R.id.lock_rl_list_item).performClick();
        waitLoaded(activity);
        assertEquals("", lockKeys());
    }

    @Test
    public void keysOfClonesNoLongerThereAreUnlocked() throws Exception {
        app.getSharedPreferences("lock_app", 0).edit().putString("lock_app_package", "com.gone_0,com.a_1").commit();
        LockAppActivity activity = open();
        assertEquals("com.a_1", lockKeys());
        assertEquals("Alpha 2", text(row(activity, 0), R.id.tv_app_name).trim());
    }

    @Test
    public void cloneAddedAfterAnEmptyListShowsOnResume() throws Exception {
        CloneEngine engine = CloneEngine.get(app);
        engine.remove("com.a", 0);
        engine.remove("com.b", 0);
        engine.remove("com.a", 1);
        ActivityController<LockAppActivity> controller = controller();
        LockAppActivity activity = waitLoaded(controller.get());
        assertEquals(View.VISIBLE, activity.emptyLayout.getVisibility());

        engine.add("com.b", 0, "Beta");
        controller.pause().resume();
        waitLoaded(activity);
        assertEquals(1, activity.adapter.getCount());
        assertEquals(View.VISIBLE, activity.listView.getVisibility());
        assertEquals(View.GONE, activity.emptyLayout.getVisibility());
    }
}
