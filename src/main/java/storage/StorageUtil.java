package storage;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its downloads on external storage.
 */
public class StorageUtil {
    /** The app's folder on external storage, ending in a separator. */
    public static String getBasePath(String packageName) {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "." + packageName + File.separator;
    }
}
