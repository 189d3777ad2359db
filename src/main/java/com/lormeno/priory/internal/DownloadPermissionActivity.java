/*
 * Short-lived activity that obtains the notification or install-unknown-apps permission for
 * AdDownloadService. The static factories build intents that carry a mode ("notification" or
 * "install"), a URL hash and, optionally, an APK path. onCreate dispatches on the mode. Install
 * mode is completed in onResume, which checks InstallChecker, opens the system settings screen at
 * most once and, on return, asks the service to resume installing. Results are reported by
 * starting AdDownloadService with an action and the original extras.
 */
package com.lormeno.priory.internal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public final class DownloadPermissionActivity extends Activity {
    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code are
     * ignored.
     */
    private static final int REQUEST_POST_NOTIFICATIONS = 7101;

    /**
     * Set once the unknown-sources settings screen has been launched. It is saved in
     * onSaveInstanceState so the next onResume, even after recreation, finishes instead of opening
     * settings again.
     */
    private boolean settingsOpened;
    /**
     * Marks that onCreate has left the activity open to wait for a permission outcome instead of
     * finishing it.
     */
    private boolean awaitingPermission;

    public static Intent createNotificationPermissionIntent(Context context, String md5) {
        Intent intent = new Intent(context, DownloadPermissionActivity.class);
        intent.putExtra("permission_mode", "notification");
        intent.putExtra("url_md5", md5);
        // NEW_TASK lets this intent be started from a Context that is not an Activity.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent createInstallPermissionIntent(
            Context context,
            String md5,
            File apkFile
    ) {
        Intent intent = new Intent(context, DownloadPermissionActivity.class);
        intent.putExtra("permission_mode", "install");
        intent.putExtra("url_md5", md5);
        // Without apk_path, both onCreate and onResume reject install mode, so the activity just
        // finishes.
        if (apkFile != null) {
            intent.putExtra("apk_path", apkFile.getAbsolutePath());
        }
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent createInstallEntryIntent(
            Context context,
            String md5,
            File apkFile
    ) {
        Intent intent = new Intent(context, DownloadPermissionActivity.class);
        intent.putExtra("permission_mode", "install");
        intent.putExtra("url_md5", md5);
        if (apkFile != null) {
            intent.putExtra("apk_path", apkFile.getAbsolutePath());
        }
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        // Marks the intent as coming from the install notification, so onCreate first asks the
        // service to dismiss it; otherwise identical to createInstallPermissionIntent.
        intent.putExtra("from_install_notification", true);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsOpened = savedInstanceState != null
                && savedInstanceState.getBoolean("settings_opened", false);
        // The dismiss request is sent before the mode is checked, so it is sent even when the mode
        // later turns out invalid.
        if (getIntent().getBooleanExtra("from_install_notification", false)) {
            Intent serviceIntent = new Intent(this, AdDownloadService.class);
            serviceIntent.setAction("com.lormeno.priory.download.action.DISMISS_INSTALL_NOTIFICATION");
            if (getIntent().getExtras() != null) {
                serviceIntent.putExtras(getIntent().getExtras());
            }
            AdDownloadService.startServiceCompat(this, serviceIntent);
        }
        if (awaitingPermission) {
            return;
        }
        String mode = getIntent().getStringExtra("permission_mode");
        if ("notification".equals(mode)) {
            awaitingPermission = true;
            // Below API 33 POST_NOTIFICATIONS is not a runtime permission, so nothing is requested
            // and execution falls through to finish().
            if (Build.VERSION.SDK_INT >= 33) {
                requestPermissions(
                        new String[]{ Manifest.permission.POST_NOTIFICATIONS },
                        REQUEST_POST_NOTIFICATIONS
                );
                return;
            }
        } else if ("install".equals(mode)) {
            String md5 = getIntent().getStringExtra("url_md5");
            String apkPath = getIntent().getStringExtra("apk_path");
            // Install mode stays open only with a non-empty hash and an APK under the download
            // root; the real work happens in onResume, which runs next.
            if (isValidMd5(md5) && isValidApkPath(apkPath)) {
                awaitingPermission = true;
                return;
            }
        }
        // Reached for a missing or unknown mode, an invalid install request, or notification mode
        // below API 33.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whether the permission was granted or denied, the service is asked to refresh its
        // notification and the activity closes; grantResults is not inspected.
        if (requestCode == REQUEST_POST_NOTIFICATIONS) {
            Intent serviceIntent = new Intent(this, AdDownloadService.class);
            serviceIntent.setAction("com.lormeno.priory.download.action.REFRESH_NOTIFICATION");
            if (getIntent().getExtras() != null) {
                serviceIntent.putExtras(getIntent().getExtras());
            }
            AdDownloadService.startServiceCompat(this, serviceIntent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String mode = getIntent().getStringExtra("permission_mode");
        if (!"install".equals(mode)) {
            return;
        }
        String md5 = getIntent().getStringExtra("url_md5");
        String apkPath = getIntent().getStringExtra("apk_path");
        if (!isValidMd5(md5) || !isValidApkPath(apkPath)) {
            return;
        }
        // Returning from settings: the install resumes only if permission is now granted, and the
        // activity finishes either way, so settings are never reopened in a loop.
        if (settingsOpened) {
            if (InstallChecker.canInstall(this)) {
                Intent intent = new Intent(this, AdDownloadService.class);
                intent.setAction("com.lormeno.priory.download.action.RESUME_INSTALL");
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                AdDownloadService.startServiceCompat(this, intent);
            }
            finish();
            return;
        }
        // Permission already present on the first resume, so the work goes straight to the service
        // without a visit to settings.
        if (InstallChecker.canInstall(this)) {
            Intent intent = new Intent(this, AdDownloadService.class);
            intent.setAction("com.lormeno.priory.download.action.RESUME_INSTALL");
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            AdDownloadService.startServiceCompat(this, intent);
            finish();
            return;
        }
        // Set before settings are launched, so the resume after the user returns takes the branch
        // above.
        settingsOpened = true;
        try {
            int flag = DownloadConstants.FLAG;
            Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
            // With no activity able to handle the unknown-sources action, startActivity would
            // throw, so the activity finishes instead.
            if (settingsIntent.resolveActivity(getPackageManager()) == null) {
                finish();
                return;
            }
            startActivity(settingsIntent);
        } catch (Throwable t) {
            finish();
        }
    }

    /**
     * Checks presence only; the format of the hash is not validated.
     */
    private static boolean isValidMd5(String md5) {
        if (TextUtils.isEmpty(md5)) {
            return false;
        }
        return true;
    }

    // Only APK files inside the app's own download directory are accepted.
    private boolean isValidApkPath(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        File apkFile = new File(apkPath);
        boolean valid = false;
        int flag = DownloadConstants.FLAG;
        if (!apkFile.getName().endsWith(".apk")) {
            return false;
        }
        try {
            File downloadRoot = new File(getFilesDir(), "IFlyAdDownload");
            String rootPath = downloadRoot.getCanonicalPath();
            // Canonical paths resolve ".." and symlinks first, and the appended separator stops a
            // sibling directory such as IFlyAdDownloadX from matching the prefix.
            valid = apkFile.getCanonicalPath().startsWith(rootPath + File.separator);
        } catch (IOException ignored) {
            valid = false;
        }
        return valid;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("settings_opened", settingsOpened);
        super.onSaveInstanceState(outState);
    }
}
