package com.lormeno.priory.internal;

/**
 * Trace marker the download screens read at their log points.
 */
final class DownloadConstants {
    static int FLAG;

    private DownloadConstants() {
    }
}
