package com.mibelor.multiaid.statistic;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/**
 * Analytics events of the app's own flows, sent through BiReport.
 */
public class StatisticUtil {

    public static void reportAssistantDownloadSuccess(Context context) {
        BiReport.builder()
                .putKey("da_toast", "助手安装包下载成功")
                .apply("da_toast_exposure");
    }

    public static void reportAssistantPermissionConfirm(Context context, String pkg, int uid) {
        BiReport.builder()
                .putKey("da_dialog", "助手权限弹窗")
                .putKey("da_pkg", pkg)
                .putKey("da_uid", uid)
                .apply("da_click");
    }

    public static void reportRecommClick(Context context, String pkg, int uid) {
        BiReport.builder()
                .putKey("da_pkg", pkg)
                .putKey("da_uid", uid)
                .putKey("da_view", "推荐位点击")
                .apply("da_click");
    }

    public static void reportRecommDelete(Context context, String pkg, int uid, String path, int position,
                                          boolean installed) {
        BiReport.builder()
                .putKey("da_pkg", pkg)
                .putKey("da_uid", uid)
                .putKey("da_view", path)
                .putKey("da_position", position)
                .putKey("da_install_status", installed ? 1 : 0)
                .apply("da_click");
    }

    /** Where an add started (3: the add list, 6: while another add is under way). */
    public static void reportSource(String pkg, Context context, int source) {
        BiReport.builder()
                .putKey("da_pkg", pkg)
                .putKey("da_source", source)
                .apply("da_add_source");
    }

    public static void reportAdd(Context context, String pkg, int uid, int source, boolean installed) {
        reportAdd("da_add_app", pkg, uid, source, installed);
    }

    public static void reportAddResult(Context context, String pkg, int uid, int source, boolean installed) {
        reportAdd("da_add_app_result", pkg, uid, source, installed);
    }

    private static void reportAdd(String event, String pkg, int uid, int source, boolean installed) {
        BiReport.builder()
                .putKey("da_pkg", pkg)
                .putKey("da_uid", uid)
                .putKey("da_source", source)
                .putKey("da_install_status", installed ? 1 : 0)
                .apply(event);
    }
}
