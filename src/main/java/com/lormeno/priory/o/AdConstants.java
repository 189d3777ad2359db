package com.lormeno.priory.o;

/**
 * Trace markers the SDK reads at its log points.
 */
public final class AdConstants {
    public static int FLAG;
    public static int traceId;

    private AdConstants() {
    }
}
