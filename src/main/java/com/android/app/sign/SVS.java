package com.android.app.sign;

/**
 * Signature verification of cloned packages; only the callback type is used here.
 */
public class SVS {

    public interface CheckCallback {
    }
}
