package com.android.app.cloud.data;

/**
 * One cell of the cloud grid: 1 banner, 2 app, 3 app shown without clicks, 4 divider. App cells
 * belong to a clone slot (uid) whose validity ends at expireTime (seconds; 0 means never paid).
 */
public class CloudAppInfo {
    public int type;
    public int iconPath;
    public String appName;
    public int uid;
    public String packageName;
    public long expireTime;
    public boolean showHat;
    public boolean newFlag;
    public boolean preLaunch = true;
    public boolean launchLocal;
    public int gameId;
    public int sid;

    public CloudAppInfo(int type) {
        this.type = type;
    }

    public CloudAppInfo(int type, boolean showHat, int uid) {
        this.type = type;
        this.showHat = showHat;
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }

    public boolean isPreLaunch() {
        return preLaunch;
    }

    public void setPreLaunch(boolean preLaunch) {
        this.preLaunch = preLaunch;
    }

    public boolean isLaunchLocal() {
        return launchLocal;
    }

    public void setLaunchLocal(boolean launchLocal) {
        this.launchLocal = launchLocal;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isExpired() {
        return expireTime * 1000L <= System.currentTimeMillis();
    }

    public boolean isShowHat() {
        return showHat;
    }

    public boolean isShowHatTitle() {
        return uid != 0;
    }

    /**
     * "免费" for the gift slot 0, "未开通" for a slot never paid, "已过期" after expiry, else the
     * days left.
     */
    public CharSequence getHatTitle() {
        if (uid == 0) {
            return "免费";
        }
        if (isExpired()) {
            return expireTime > 0 ? "已过期" : "未开通";
        }
        return ((expireTime * 1000L - System.currentTimeMillis()) / 86400000L + 1) + "天";
    }

    @Override
    public String toString() {
        return "CloudAppInfo{type=" + type + ", uid=" + uid + ", pkg=" + packageName + ", expireTime=" + expireTime + "}";
    }
}
