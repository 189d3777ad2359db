package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.mibelor.multiaid.util.log.LogUtil;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Tells which ABIs an APK carries native code for, from the folders under lib/ in the file.
 */
public class ApkAbiUtil {

    public static final int ABI_32 = 1;
    public static final int ABI_64 = 2;

    /**
     * Returns ABI_32, ABI_64, both or-ed together, or 0 for an APK with no native code (or one
     * that can't be read).
     */
    public static int getAbi(Context context, String packageName, String apkPath) {
        int abi = 0;
        try (ZipFile zip = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                int end = name.indexOf('/', 4);
                if (name.startsWith("lib/") && end > 4) {
                    abi |= name.substring(4, end).contains("64") ? ABI_64 : ABI_32;
                }
            }
        } catch (Exception e) {
            LogUtil.debug("ApkAbiUtil", "getAbi: " + packageName + ", " + e);
        }
        return abi;
    }

    public static String toAbiString(int abi) {
        switch (abi) {
            case ABI_32:
                return "32";
            case ABI_64:
                return "64";
            case ABI_32 | ABI_64:
                return "32|64";
            default:
                return "none";
        }
    }
}
