package com.android.app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

/**
 * A screen without a view that asks for one permission and reports the answer: a runtime
 * permission through the system prompt, or, without one, all-files access through its settings
 * page.
 */
public class PermissionActivity extends Activity {

    public interface Callback {
        void onResult(boolean granted);
    }

    private static final String EXTRA_PERMISSION = "permission";
    private static Callback pending;

    public static void start(Context context, Callback callback) {
        request(context, null, callback);
    }

    public static void request(Context context, String permission, Callback callback) {
        pending = callback;
        Intent intent = new Intent(context, PermissionActivity.class).putExtra(EXTRA_PERMISSION, permission);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String permission = getIntent().getStringExtra(EXTRA_PERMISSION);
        if (permission != null) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        } else {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + getPackageName())), 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        report(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        report(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager());
    }

    private void report(boolean granted) {
        Callback callback = pending;
        pending = null;
        finish();
        if (callback != null) {
            callback.onResult(granted);
        }
    }
}
