package memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

/**
 * Memory figures of the app's processes.
 */
public class MemoryUtil {

    /**
     * The proportional set size of this process in bytes.
     */
    public static long getAppMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{Process.myPid()});
        return infos != null && infos.length > 0 ? infos[0].getTotalPss() * 1024L : 0L;
    }
}
