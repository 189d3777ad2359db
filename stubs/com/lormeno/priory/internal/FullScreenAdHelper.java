/*
 * Stand-in for the ad SDK's full-screen ad driver (not the real SDK): it shows the ad the ad
 * network stand-in holds for its slot in the host activity, or finishes the host when there is
 * none. A tap on the ad is reported as a click; the skip button closes the screen.
 */
package com.lormeno.priory.internal;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormeno.priory.AdNetwork;
import com.lormeno.priory.R;

public class FullScreenAdHelper {
    protected final Activity activity;
    private final String slot;
    protected AdNetwork.Ad ad;

    protected FullScreenAdHelper(Activity activity, String slot) {
        this.activity = activity;
        this.slot = slot;
    }

    public void onHostCreate() {
        ad = AdNetwork.fetch(slot);
        if (ad == null) {
            activity.finish();
            return;
        }
        activity.setContentView(R.layout.ifly_ad_full);
        ((TextView) activity.findViewById(R.id.ifly_ad_title)).setText(ad.title);
        ImageView image = activity.findViewById(R.id.ifly_ad_click_area);
        Glide.with(activity).load(ad.imageUrl).into(image);
        activity.findViewById(R.id.ifly_ad_container).setOnClickListener(v -> AdNetwork.track("click", ad.adId));
        activity.findViewById(R.id.ifly_skip_tv).setOnClickListener(v -> onSkip());
        AdNetwork.track("exposure", ad.adId);
    }

    protected void onSkip() {
        AdNetwork.track("close", ad.adId);
        activity.finish();
    }

    public void onHostResume() {
    }

    public void handleError(Throwable error) {
        Log.e("FullScreenAdHelper", slot + " ad failed", error);
    }
}
