package sdk;

import android.app.AlertDialog;
import android.content.Context;

import com.android.app.cloud.data.EngineInfo;

/**
 * Asks to install the player cache that the cloud phone needs before it can start.
 */
public class CacheInstallDialog {

    public static void show(Context context, Runnable onDownload, EngineInfo engineInfo) {
        new AlertDialog.Builder(context)
                .setTitle("安装云手机组件")
                .setMessage("启动云手机需要先下载组件 (版本 " + engineInfo.version + ")")
                .setPositiveButton("下载", (dialog, which) -> onDownload.run())
                .setNegativeButton("取消", null)
                .show();
    }
}
