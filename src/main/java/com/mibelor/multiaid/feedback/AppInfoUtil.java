package com.mibelor.multiaid.feedback;

/**
 * Channel checks on channel ids as text.
 */
public class AppInfoUtil {

    /** Whether the channel text is the given channel number. */
    public static boolean isChannel(String channel, int id) {
        return String.valueOf(id).equals(channel == null ? null : channel.trim());
    }
}
