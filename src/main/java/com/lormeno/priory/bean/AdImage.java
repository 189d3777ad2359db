package com.lormeno.priory.bean;

/**
 * An ad picture, by its address.
 */
public final class AdImage {
    private final String url;

    public AdImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
