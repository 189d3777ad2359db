package sdk;

import android.content.Context;

import com.android.app.cloud.data.EngineInfo;

import java.io.File;

import app.launch.QueryEngineLaunchHandler;

/**
 * Downloads the player cache that an engine answer links to.
 */
public class CacheDownloader {

    public interface CacheDownloadListener {
        /** result 1 with the downloaded file, -1 on failure. */
        void onResult(int result, File file);
    }

    public static void download(Context context, CacheDownloadListener listener, EngineInfo engineInfo) {
        QueryEngineLaunchHandler.startDownload(context, engineInfo, listener);
    }
}
