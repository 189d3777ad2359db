package cache;

import android.content.Context;

import java.io.File;

/**
 * Where the player cache is unpacked.
 */
public class CachePathHelper {

    public static String getCachePath(Context context) {
        return new File(context.getFilesDir(), "cloud_cache").getPath();
    }
}
