package com.mibelor.multiaid;

import android.graphics.drawable.Drawable;

/**
 * An app as the app lists know it: an installed app that can be cloned, or an entry of the
 * clone config (cid 0 or 1 shows on the home grid, status 4 is hidden). The add-app screens read
 * the same fields as pkg, appPkgName, appName and appIcon.
 */
public class AppInfo2 {
    public String packageName;
    public String name;
    public Drawable icon;
    public int cid;
    public int status;
    public String sortLetters;

    public AppInfo2() {
    }

    public AppInfo2(String packageName, String name, Drawable icon) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
    }

    public String getPkg() {
        return packageName;
    }

    public void setPkg(String pkg) {
        packageName = pkg;
    }

    public String getAppPkgName() {
        return packageName;
    }

    public String getAppName() {
        return name;
    }

    public void setAppName(String appName) {
        name = appName;
    }

    public Drawable getAppIcon() {
        return icon;
    }

    public void setAppIcon(Drawable appIcon) {
        icon = appIcon;
    }
}
