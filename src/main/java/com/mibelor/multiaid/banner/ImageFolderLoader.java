package com.mibelor.multiaid.banner;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.mibelor.multiaid.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the device's pictures from the MediaStore as folders: first one with all of them, then
 * one per bucket, newest first, and hands them to the callback on the main thread.
 */
public class ImageFolderLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    public interface LoaderCallback {
        void onImageFoldersLoaded(List<ImageFolder> folders);
    }

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
    };

    private final FragmentActivity activity;
    private final LoaderCallback callback;

    /** Starts loading at once; args go to the activity's loader. */
    public ImageFolderLoader(FragmentActivity activity, Bundle args, LoaderCallback callback) {
        this.activity = activity;
        this.callback = callback;
        LoaderManager.getInstance(activity).restartLoader(0, args, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Images.Media.SIZE + ">0", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        ImageFolder all = new ImageFolder();
        all.name = activity.getString(R.string.image_folder_all);
        Map<String, ImageFolder> buckets = new LinkedHashMap<>();
        while (cursor != null && cursor.moveToNext()) {
            PhotoItem item = new PhotoItem();
            item.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            item.path = cursor.getString(1);
            item.width = cursor.getInt(3);
            item.height = cursor.getInt(4);
            String bucket = cursor.getString(2);
            ImageFolder folder = buckets.get(bucket);
            if (folder == null) {
                folder = new ImageFolder();
                folder.name = bucket;
                buckets.put(bucket, folder);
            }
            folder.images.add(item);
            all.images.add(item);
        }
        List<ImageFolder> folders = new ArrayList<>();
        if (!all.images.isEmpty()) {
            folders.add(all);
            folders.addAll(buckets.values());
        }
        callback.onImageFoldersLoaded(folders);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }
}
