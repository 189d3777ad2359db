package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.mibelor.multiaid.feedback.AppInfo;

/**
 * Loads app icons and pictures from a URL or a file path with Glide.
 */
public class GlideUtil {

    /** Loads the image into the view, showing the placeholder (0 for none) meanwhile. */
    public static void loadAsMix(Context context, String path, int placeholder, ImageView view) {
        RequestBuilder<Drawable> request = Glide.with(context).load(path);
        if (placeholder != 0) {
            request = request.placeholder(placeholder);
        }
        request.into(view);
    }

    public static void setUseAppIcon(Context context, String url, ImageView view) {
        loadAsMix(context, url, 0, view);
    }

    /** The clone's icon from its icon name, a file path. */
    public static void setUseAppIcon(Context context, AppInfo app, ImageView view) {
        setUseAppIcon(context, app.getIconName(), view);
    }

    /** Loads the image as the view's background. */
    public static void loadAsBackground(Context context, String url, int placeholder, View view) {
        RequestBuilder<Drawable> request = Glide.with(context).load(url);
        if (placeholder != 0) {
            request = request.placeholder(placeholder);
        }
        request.into(new CustomViewTarget<View, Drawable>(view) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                view.setBackground(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                view.setBackground(placeholder);
            }
        });
    }

    /**
     * Loads the image as a bitmap and hands it to the listener, which shows it; the view shows the
     * placeholder meanwhile. skipCache reads the file anew (it may have changed under the same
     * path); round rounds the corners (18 px).
     */
    public static void setImageDrawable(Context context, String path, int placeholder, boolean skipCache, boolean round,
                                        ImageView view, ImageLoadingListener listener) {
        view.setImageResource(placeholder);
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(path);
        if (skipCache) {
            request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        if (round) {
            request = request.transform(new RoundedCorners(18));
        }
        request.into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                listener.onLoadingComplete(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                listener.onLoadingFailed();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /** The clone's icon, from its icon name, as the view's rounded background. */
    public static void setUseAppIconAsRoundBackground(Context context, AppInfo app, ImageView view) {
        setUseAppIconAsRoundBackground(context, app, view, app.getIconName(), new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(Bitmap loadedImage) {
            }

            @Override
            public void onLoadingFailed() {
            }
        });
    }

    /** Loads the app's icon from url as the view's rounded background, and tells the listener. */
    public static void setUseAppIconAsRoundBackground(Context context, AppInfo app, ImageView view, String url,
                                                      ImageLoadingListener listener) {
        Glide.with(context).asBitmap().load(url).transform(new RoundedCorners(18)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                view.setBackground(new BitmapDrawable(context.getResources(), resource));
                listener.onLoadingComplete(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                listener.onLoadingFailed();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
