package storage;

import android.content.Context;

import com.mibelor.multiaid.CleanManager;

import java.io.File;

/**
 * Paths of a clone's files in the engine.
 */
public class PathUtil {

    public static String getCachePath(Context context, int uid, String pkg) {
        return new File(CleanManager.getDataPath(context, pkg, uid), "cache").getPath();
    }
}
