package com.mibelor.multiaid.feedback;

import java.util.Arrays;
import java.util.List;

/**
 * Apps whose first start takes minutes, so their launch overlay stays up longer.
 */
public class LongLaunchApps {
    private static final List<String> PACKAGES = Arrays.asList("com.tencent.mm", "com.tencent.mobileqq", "com.tencent.wework");

    public static boolean contains(String pkg) {
        return PACKAGES.contains(pkg);
    }
}
