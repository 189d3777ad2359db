package com.mibelor.multiaid.feedback;

/**
 * A newer build of a cloned app that the update service offers: its version code, address and
 * md5, and the clone (package, uid) it is for.
 */
public class VersionInfo {
    private final int versionCode;
    private final String url;
    private final String md5;
    private String packageName;
    private int uid;

    public VersionInfo(int versionCode, String url, String md5) {
        this.versionCode = versionCode;
        this.url = url;
        this.md5 = md5;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
