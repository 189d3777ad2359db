package process;

import android.content.Context;

import com.mibelor.multiaid.GameUtil;

/**
 * The engine's processes.
 */
public class ProcessHelper {

    /** Starts the engine for a newly added app, so its clone is ready at the first launch. */
    public static void startProcess(Context context, String pkg) {
        if (!GameUtil.isReady()) {
            GameUtil.init(context);
        }
    }
}
