package com.galtenor.kxqp.callback;

import android.graphics.Bitmap;

/**
 * The result of loading an image.
 */
public interface ImageLoadingListener {

    void onLoadingComplete(Bitmap loadedImage);

    void onLoadingFailed();
}
