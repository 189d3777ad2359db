package com.mibelor.multiaid.kxqp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.android.app.permission.PermissionActivity;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.AppInfo;
import com.mibelor.multiaid.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchPromptTest {

    private MainActivity main;
    private SharedPreferences refusals;
    private int done;

    @Before
    public void setUp() {
        SpM.prefsCache.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        refusals = main.getSharedPreferences("user_phone_info", 0);
    }

    /** A clone of a device app that asks for the given permissions. */
    private AppInfo clone(String pkg, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.requestedPermissions = permissions;
        shadowOf(main.getPackageManager()).installPackage(info);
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

        IHU.U(main, maps, null, 0, () -> done++);
        answer(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_DENIED);

        assertTrue(refusals.getLong("permission_location", 0) > 0);
        assertFalse(refusals.contains("permission_storage"));
        // Refused at once with no rationale: the app's settings open and the launch waits.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(0, done);

        // Within the day the refused prompt stays away and the launch goes on.
        IHU.U(main, maps, null, 0, () -> done++);
        assertEquals(1, done);
    }
}
