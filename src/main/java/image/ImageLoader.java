package image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * Loads pictures into image views through Glide.
 */
public class ImageLoader {
    private final RequestManager glide;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
        glide = Glide.with(context);
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public Request newRequest() {
        return new Request();
    }

    public Request load(String url) {
        return newRequest().load(url);
    }

    public class Request {
        private RequestBuilder<?> builder;

        public Request load(int resId) {
            builder = glide.load(resId);
            return this;
        }

        public Request load(String url) {
            builder = glide.load(url);
            return this;
        }

        public Request placeholder(int resId) {
            builder = builder.placeholder(context.getDrawable(resId));
            return this;
        }

        @SuppressWarnings("unchecked")
        public Request crossFade() {
            builder = ((RequestBuilder<Drawable>) builder).transition(DrawableTransitionOptions.withCrossFade());
            return this;
        }

        public Request round(int radius) {
            builder = builder.transform(new RoundedCorners(radius));
            return this;
        }

        public void into(ImageView imageView) {
            builder.into(imageView);
        }
    }
}
