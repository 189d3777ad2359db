package com.android.app.cloud.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the cloud client's file folder screen: it lists the files that the cloud phone of
 * the slot in extra "uid" passed to this device (files/cloud_folder/<uid>).
 */
public class FileFolderActivity extends Activity {

    public static void start(Activity activity, Bundle data) {
        activity.startActivity(new Intent(activity, FileFolderActivity.class).putExtras(data));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int uid = getIntent().getIntExtra("uid", 0);
        String[] files = new File(getFilesDir(), "cloud_folder/" + uid).list();
        TextView view = new TextView(this);
        view.setText("云分身 " + (uid + 1) + "\n" + (files == null || files.length == 0 ? "暂无文件" : String.join("\n", Arrays.asList(files))));
        setContentView(view);
    }
}
