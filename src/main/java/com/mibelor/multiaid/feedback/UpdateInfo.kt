/*
 * Holds one update offer as nullable strings and ints, with per-package targeting carried in
 * nested PkgConfig and TargetRule objects.
 */
package com.mibelor.multiaid.feedback

class UpdateInfo {
    var pkg: String? = null
    var versionCode: String? = null
    var url: String? = null
    var md5: String? = null
    var versionName: String? = null
    var size: String? = null
    var showDialog: String? = null
    var content: String? = null
    /** "3": a forced update, offered even when its APK is downloaded. */
    var updateType: String? = null
    /** Where the update's APK is downloaded to. */
    var apkPath: String? = null
    var targetUpdate = 0
    var targetId = 0
    var pkgConfigs: List<PkgConfig>? = null

    /**
     * An offer counts as complete only when pkg, versionCode, url and md5 are all non-null;
     * versionName, size and the other fields may be missing.
     */
    fun isComplete(): Boolean {
        return pkg != null && versionCode != null && url != null && md5 != null
    }

    override fun toString(): String {
        // updateType and apkPath are left out of this text.
        return "Upl(pkg=$pkg, vc=$versionCode, url=$url, md5=$md5, vn=$versionName, size=$size, showDialog=$showDialog, content=$content, targetUpdate=$targetUpdate, targetId=$targetId, pkgConfigs=$pkgConfigs)"
    }

    class PkgConfig {
        var pkgName: String? = null
        var rule: TargetRule? = null
    }

    class TargetRule {
        var minVersion = 0
        var maxVersion = 0
        var ruleType = 0
        var versionList: List<Int>? = null
    }
}
