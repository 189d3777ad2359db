package com.mibelor.multiaid.feedback;

/**
 * An APK of an app, as the assistant flows pass it; only its type is used.
 */
public class ApkInfo {
}
