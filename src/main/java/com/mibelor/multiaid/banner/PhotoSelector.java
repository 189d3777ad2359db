package com.mibelor.multiaid.banner;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the picker screen has in hand: the gallery folders it loaded and the pictures chosen to be
 * handed back to the form that opened it (ImagePicker reads them).
 */
public class PhotoSelector {
    private static final PhotoSelector INSTANCE = new PhotoSelector();

    private final List<PhotoItem> photos = new ArrayList<>();
    private List<ImageFolder> folders = new ArrayList<>();
    private File cameraFile;

    public static PhotoSelector getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        photos.clear();
        folders = new ArrayList<>();
    }

    /** Binds to the picker screen: a camera shot for it is written to its cache directory. */
    public void bind(Activity activity) {
        cameraFile = new File(ImagePicker.getCacheDir(activity), "camera.jpg");
    }

    /** Puts a picture at the given place among those to hand back, or takes it out (selected false). */
    public synchronized void addPhoto(int index, PhotoItem item, boolean selected) {
        photos.remove(item);
        if (selected) {
            photos.add(Math.min(index, photos.size()), item);
        }
    }

    public synchronized List<PhotoItem> getPhotos() {
        return new ArrayList<>(photos);
    }

    public void setFolders(List<ImageFolder> folders) {
        this.folders = folders;
    }

    public List<ImageFolder> getFolders() {
        return folders;
    }

    public File getCameraFile() {
        return cameraFile;
    }

    /** Tells the media scanner about a new picture, so the gallery lists it. */
    public static void scanFile(Context context, File file) {
        if (file != null) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
    }
}
