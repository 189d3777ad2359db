package com.mibelor.multiaid.feedback;

/**
 * String checks.
 */
public class StringUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
