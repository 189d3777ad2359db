package com.mibelor.multiaid;

/**
 * Whether large optional components may download without being forced; this build never lets
 * them.
 */
public class UpdatePolicy {

    public static boolean isAllowed() {
        return false;
    }
}
