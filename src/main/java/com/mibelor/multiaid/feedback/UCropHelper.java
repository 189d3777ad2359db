package com.mibelor.multiaid.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.soundcloud.android.crop.Crop;

/**
 * The app's defaults over the crop library: a square crop of at most 512 px, returned to the
 * activity on request code 6709 (Crop.REQUEST_CROP).
 */
public class UCropHelper {
    private final Crop crop;

    private UCropHelper(Uri input, Uri output) {
        crop = Crop.of(input, output);
    }

    public static UCropHelper of(Uri input, Uri output) {
        return new UCropHelper(input, output);
    }

    public UCropHelper withDefaults() {
        crop.asSquare().withMaxSize(512, 512);
        return this;
    }

    public void start(Activity activity) {
        crop.start(activity);
    }

    public static Uri getOutput(Intent result) {
        return Crop.getOutput(result);
    }
}
