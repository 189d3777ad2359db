package com.lormeno.priory;

/**
 * What a caller holds of an ad bound to a view: whether it is still live, and how to close or
 * unbind it.
 */
public interface IFLYNativeAdBinding {
    boolean isActive();

    void close();

    void unbind();
}
