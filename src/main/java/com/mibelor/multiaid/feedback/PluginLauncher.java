package com.mibelor.multiaid.feedback;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.multiaid.GameUtil;

import java.io.File;

/**
 * The app's plugins: each has a directory under the base and a page it opens.
 */
public class PluginLauncher {

    public static String getBaseDir(Context context) {
        return new File(context.getFilesDir(), "plugin").getPath() + File.separator;
    }

    /** Opens the plugin's page. */
    public static void launch(String configPath, String filePath, String title, String url, FragmentActivity activity,
                              int requestCode, boolean newTask, String localPath, int type) {
        GameUtil.openWebPage(activity, url, title);
    }
}
