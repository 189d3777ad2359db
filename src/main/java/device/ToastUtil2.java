package device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Memory and storage figures of the phone, in MB.
 */
public class ToastUtil2 {

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /**
     * The heap limit of one app process.
     */
    public static long getMemory(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    public static long getRam(Context context) {
        return memoryInfo(context).totalMem >> 20;
    }

    public static long getRom(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getTotalBytes() >> 20;
    }

    public static long getLeft(Context context) {
        return memoryInfo(context).availMem >> 20;
    }

    public static long getUsed(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        return (info.totalMem - info.availMem) >> 20;
    }
}
