package com.mibelor.multiaid.kxqp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.android.app.permission.PermissionActivity;
import com.mibelor.multiaid.app.platforms.ASM;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.AppInfo;
import com.mibelor.multiaid.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import engine.CloneEngine;

@RunWith(RobolectricTestRunner.class)
public class LaunchPromptTest {

    private MainActivity main;
    private SharedPreferences refusals;

    @Before
    public void setUp() {
        SpM.prefsCache.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        refusals = main.getSharedPreferences("user_phone_info", 0);
    }

    /** A clone of a device app (with a launcher screen) that asks for the given permissions. */
    private AppInfo clone(String pkg, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.requestedPermissions = permissions;
        shadowOf(main.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        CloneEngine.get(main).add(pkg, 0, pkg);
        return new AppInfo(pkg, 0, pkg);
    }

    /** Answers the system prompt that the launch flow brought up. */
    private void answer(String permission, int result) {
        Intent request;
        do {
            request = shadowOf(main).getNextStartedActivity();
        } while (!PermissionActivity.class.getName().equals(request.getComponent().getClassName()));
        PermissionActivity prompt = Robolectric.buildActivity(PermissionActivity.class, request).create().get();
        assertEquals(permission, shadowOf(prompt).getLastRequestedPermission().requestedPermissions[0]);
        prompt.onRequestPermissionsResult(1, new String[]{permission}, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRefusedLocationPermissionIsStoredUnderItsOwnKey() {
        AppInfo maps = clone("com.example.maps", Manifest.permission.ACCESS_COARSE_LOCATION);

        ASM.launchDirect(main, maps, false);
        answer(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_DENIED);

        assertTrue(refusals.getLong("permission_location", 0) > 0);
        assertFalse(refusals.contains("permission_storage"));
        // Refused at once with no rationale: the app's settings open and the launch waits.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals("com.example.maps", next.getComponent() == null ? null : next.getComponent().getPackageName());
        }

        // Within the day the refused prompt stays away and the clone starts.
        ASM.launchDirect(main, maps, false);
        assertEquals("com.example.maps", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }
}
