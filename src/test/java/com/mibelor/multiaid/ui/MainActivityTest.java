package com.mibelor.multiaid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.util.FileNameHelper;
import com.mibelor.multiaid.DownloadService;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.common.SpM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextDownloadIntent() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if ((app.getPackageName() + ".action.downloadcomp").equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startsToThePagerAndATabTapSwitchesThePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_container);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(activity.getMainFragment().isAdded());
        assertFalse(activity.getCloudFragment().isAdded());
        assertTrue(activity.findViewById(R.id.iv_main).isSelected());

        activity.findViewById(R.id.tab_cloud).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.getCloudFragment().isAdded());
        assertTrue(activity.findViewById(R.id.iv_cloud).isSelected());
        assertFalse(activity.findViewById(R.id.iv_main).isSelected());
    }

    @Test
    public void theFirstStartQueriesDownloadsAndTheMarkerHoldsALaterStartBack() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(1000);
        Intent query = nextDownloadIntent();
        assertEquals(DownloadService.class.getName(), query.getComponent().getClassName());
        first.pause().stop().destroy();

        File marker = new File(app.getApplicationInfo().dataDir, FileNameHelper.getInstance().getFileName());
        assertTrue(marker.createNewFile());
        Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(1000);
        assertNull(nextDownloadIntent());
        idleFor(2000);
        assertFalse(marker.exists());
        assertEquals(DownloadService.class.getName(), nextDownloadIntent().getComponent().getClassName());
    }

    @Test
    public void aResumeRequeriesOnlyFifteenMinutesAfterTheServiceLastQueried() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(1000);
        Intent query = nextDownloadIntent();
        Robolectric.buildService(DownloadService.class, query).create().startCommand(0, 1);

        controller.pause().resume();
        assertNull(nextDownloadIntent());

        app.getSharedPreferences("playTime", 0).edit()
                .putLong("querydl_qtime", System.currentTimeMillis() - 16 * 60 * 1000L).commit();
        controller.pause().resume();
        assertEquals(DownloadService.class.getName(), nextDownloadIntent().getComponent().getClassName());
    }

    @Test
    public void theBannerFollowsThePersonalRecommendationSwitchStoredThroughSpM() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.iv_banner).getVisibility());

        SpM.putBoolean(app, "app_info", "privacy_setting_status", false);
        controller.pause().resume();
        assertEquals(View.GONE, controller.get().findViewById(R.id.iv_banner).getVisibility());
    }
}
