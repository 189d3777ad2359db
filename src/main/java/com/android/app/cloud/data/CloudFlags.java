package com.android.app.cloud.data;

/**
 * Switch of the cloud-phone part: while it is on, the cloud tab initialises the cloud client.
 */
public class CloudFlags {
    public static boolean enabled = true;
}
