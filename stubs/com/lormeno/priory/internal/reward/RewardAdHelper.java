/*
 * Stand-in for the ad SDK's reward driver (not the real SDK): shows the network stand-in's
 * "reward" ad; closing it grants the reward, which the network records.
 */
package com.lormeno.priory.internal.reward;

import android.app.Activity;

import com.lormeno.priory.AdNetwork;
import com.lormeno.priory.internal.FullScreenAdHelper;

final class RewardAdHelper extends FullScreenAdHelper {
    RewardAdHelper(Activity activity) {
        super(activity, "reward");
    }

    @Override
    protected void onSkip() {
        AdNetwork.track("reward", ad.adId);
        super.onSkip();
    }
}
