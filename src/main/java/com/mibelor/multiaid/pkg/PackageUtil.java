package com.mibelor.multiaid.pkg;

import android.content.pm.PackageInfo;

import apps.AppPackageUtil;

import abtest.AbTestUtil;

/**
 * Facts about an installed package, looked up through the application.
 */
public class PackageUtil {

    public static PackageInfo getPackageInfo(String pkg) {
        return AbTestUtil.getContext() == null ? null : AppPackageUtil.getPackageInfo(AbTestUtil.getContext(), pkg);
    }
}
