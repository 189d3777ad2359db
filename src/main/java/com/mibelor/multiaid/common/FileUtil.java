package com.mibelor.multiaid.common;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.mibelor.multiaid.banner.ImagePicker;

import java.io.File;

/**
 * The file behind a uri: the file itself for a file uri, else a private copy of its content.
 */
public class FileUtil {

    public static File getFile(Context context, ContentResolver resolver, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String path = ImagePicker.getPrivatePath(context, uri);
        return new File(path == null ? "" : path);
    }
}
