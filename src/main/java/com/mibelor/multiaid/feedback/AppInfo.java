package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One cell of the home grid: a cloned app (package, uid, name, icon, how it is installed) or an
 * ad, recommendation or activity item (id, type, urls, download state).
 */
public class AppInfo {
    public int category;
    public long fileSize;
    public Object adData;
    public String altIconUrl;
    public Bitmap altIcon;
    public int count;
    public int state;
    public boolean nameChanged;
    public String iconPath;
    public String savePath;

    private String packageName;
    private int uid;
    private String name;
    private String label;
    private Bitmap icon;
    private String iconName = "";
    private String type = "";
    private String subType;
    private String id;
    private String adType;
    private String apkPath = "";
    private String apkType = "0";
    private int apkVersion;
    private String versionCode;
    private String bannerUrl;
    private String downloadUrl;
    private int cornerTag;
    private int downloadState;
    private int progress;
    private int installStatus;
    private int installType = -1;
    private boolean deletable;
    private boolean exposed;
    private boolean external;
    private boolean selected;
    private boolean silentLaunch;
    private boolean newFlag;
    private boolean inAssistant;
    private boolean importFromSdCard;

    public AppInfo(String packageName, int uid, String name) {
        this.packageName = packageName;
        this.uid = uid;
        this.name = name;
        this.label = name;
        this.iconName = packageName;
    }

    public AppInfo(Context context, String packageName, String name, Bitmap icon, String iconPath, String downloadUrl,
                   String apkType, String type, String id, long fileSize) {
        this(packageName, 0, name);
        this.icon = icon;
        this.iconPath = iconPath;
        this.downloadUrl = downloadUrl;
        this.apkType = apkType;
        this.type = type;
        this.id = id;
        this.fileSize = fileSize;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUid() {
        return uid;
    }

    public int getIndex() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getIconName() {
        return iconName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getDisplayIconPath() {
        return iconPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getId() {
        return id;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getPath() {
        return apkPath;
    }

    public String getAppPath() {
        return apkPath;
    }

    /** The clone runs in the assistant, for an ABI the engine lacks. */
    public boolean isInAssistant() {
        return inAssistant;
    }

    /** The clone's extra flag: it runs in the assistant package. */
    public boolean hasExtraFlag() {
        return inAssistant;
    }

    public void setInAssistant(boolean inAssistant) {
        this.inAssistant = inAssistant;
    }

    /** The clone was installed from an APK file rather than from an installed app. */
    public boolean isImportFromSdCard() {
        return importFromSdCard;
    }

    public void setImportFromSdCard(boolean importFromSdCard) {
        this.importFromSdCard = importFromSdCard;
    }

    public String getApkType() {
        return apkType;
    }

    public int getApkVersion() {
        return apkVersion;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getCornerTag() {
        return cornerTag;
    }

    public void setCornerTag(int cornerTag) {
        this.cornerTag = cornerTag;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(int installStatus) {
        this.installStatus = installStatus;
    }

    public int getInstallType() {
        return installType;
    }

    public void setInstallType(int installType) {
        this.installType = installType;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public boolean isExternal() {
        return external;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSilentLaunch() {
        return silentLaunch;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }

    @Override
    public String toString() {
        return "AppInfo{" + packageName + ", uid=" + uid + ", name=" + name + ", type=" + installType + "}";
    }
}
