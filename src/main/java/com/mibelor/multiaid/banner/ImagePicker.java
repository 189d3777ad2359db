package com.mibelor.multiaid.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Picks one picture for a form: opens the picker screen (ImageShowActivity), which hands the chosen
 * picture back through onResult, onOriginResult or onCropResult, and ImagePicker passes its path to
 * the form's callback. Also decodes, turns and compresses the pictures the forms show and upload.
 */
public class ImagePicker {
    private static final String TAG = "ImagePicker";
    private static final ImagePicker INSTANCE = new ImagePicker();

    private ImagePickCallback callback;
    private Context context;

    /**
     * The path of the chosen picture, or the reason none came. The forms were written against two
     * names of each method; both are called.
     */
    public interface ImagePickCallback {
        default void onLoadComplete(String path) {
        }

        default void onLoadFailed(String uri) {
        }

        default void imageLoadComplete(String path) {
        }

        default void imageLoadFailed(String path) {
        }
    }

    /** The chosen picture as a bitmap, for a form that keeps its own copy. */
    public interface PickCallback {
        void onPicked(Bitmap bitmap);

        void onError(String error);
    }

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    /** Opens the picker; needCrop asks for a square crop, origin for the picture as it is. */
    public void selectImage(Activity activity, ImagePickCallback callback, boolean needCrop, boolean origin) {
        this.callback = callback;
        this.context = activity.getApplicationContext();
        Intent intent = new Intent(activity, ImageShowActivity.class);
        intent.putExtra("needCrop", needCrop);
        intent.putExtra("origin", origin);
        activity.startActivity(intent);
    }

    public void pickImage(Activity activity, ImagePickCallback callback, boolean needCrop, boolean origin) {
        selectImage(activity, callback, needCrop, origin);
    }

    /** Opens the picker for a square crop and hands the picture back decoded. */
    public void pickImage(Context context, PickCallback callback) {
        pickImage((Activity) context, new ImagePickCallback() {
            @Override
            public void onLoadComplete(String path) {
                callback.onPicked(BitmapFactory.decodeFile(path));
            }

            @Override
            public void onLoadFailed(String uri) {
                callback.onError(uri);
            }
        }, true, false);
    }

    /** The chosen picture scaled down to the screen's size (success) or no picture. */
    public void onResult(boolean success) {
        String path = chosenPath();
        if (!success || path == null) {
            deliver(null, path);
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Bitmap bitmap = decodeSampledBitmap(path, metrics.widthPixels, metrics.heightPixels);
        File out = bitmap == null ? null : save(context, rotateBitmap(getRotateDegree(path), bitmap), 90);
        deliver(out == null ? null : out.getAbsolutePath(), path);
    }

    /** The chosen picture as it is. */
    public void onOriginResult() {
        String path = chosenPath();
        deliver(path, path);
    }

    /** The cropped picture. */
    public void onCropResult() {
        onOriginResult();
    }

    private String chosenPath() {
        List<PhotoItem> photos = PhotoSelector.getInstance().getPhotos();
        return photos.isEmpty() ? null : photos.get(0).path;
    }

    private void deliver(String path, String source) {
        ImagePickCallback cb = callback;
        callback = null;
        if (cb == null) {
            return;
        }
        if (path == null) {
            cb.onLoadFailed(source);
            cb.imageLoadFailed(source);
        } else {
            cb.onLoadComplete(path);
            cb.imageLoadComplete(path);
        }
    }

    /** The directory of the picker's copies and shots. */
    public static String getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "image");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Copies the picture behind a content uri into the app's own files; null when it can't be read. */
    public static String getPrivatePath(Context context, Uri uri) {
        File file = new File(getCacheDir(context), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.w(TAG, "getPrivatePath: " + uri + ": " + e);
            return null;
        }
    }

    /** Decodes the file at about the given size (0 for full size); null when it is no picture. */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The app's folder of the given name, ending in a separator. */
    public static String getStoragePath(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Writes the bitmap scaled to width x height as a PNG named name into folder. */
    public void saveBitmap(Bitmap bitmap, int width, int height, String folder, String name) {
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            Bitmap.createScaledBitmap(bitmap, width, height, true).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.w(TAG, "saveBitmap: " + name + ": " + e);
        }
    }

    public static Bitmap decodeBitmap(String path, int width, int height) {
        return decodeSampledBitmap(path, width, height);
    }

    /** How far the camera turned the picture (EXIF), in degrees. */
    public static int getRotateDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static int readRotationDegree(String path) {
        return getRotateDegree(path);
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A JPEG copy of the picture for upload, at most 1280 px on its longer side and, lowering the
     * quality, at most sizeKb kilobytes (0: no limit); null when the file is no picture.
     */
    public static File compressImage(Context context, String path, int sizeKb) {
        Bitmap bitmap = decodeSampledBitmap(path, 1280, 1280);
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > 1280) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 1280 / longer),
                    Math.max(1, bitmap.getHeight() * 1280 / longer), true);
        }
        bitmap = rotateBitmap(getRotateDegree(path), bitmap);
        int quality = 90;
        while (quality > 10 && sizeKb > 0) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            if (bytes.size() <= sizeKb * 1024) {
                break;
            }
            quality -= 10;
        }
        return save(context, bitmap, quality);
    }

    private static File save(Context context, Bitmap bitmap, int quality) {
        File file = new File(getCacheDir(context), "img_" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return file;
        } catch (Exception e) {
            Log.w(TAG, "save: " + e);
            return null;
        }
    }
}
