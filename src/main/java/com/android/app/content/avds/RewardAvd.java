package com.android.app.content.avds;

/**
 * A reward ad of the ad layer, shown before a clone's launch.
 */
public class RewardAvd {
}
