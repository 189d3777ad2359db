/*
 * Answers PMW's version questions. The first version comes from DualaidApkInfoUser for the context
 * held here, and the current version is whatever CP.y() returns.
 */
package com.mibelor.multiaid.process;

import android.content.Context;

import com.mibelor.multiaid.wra.PMW;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

public class VersionCallback implements PMW.VersionProvider {
    @Override
    public int getFirstVersion() {
        return DualaidApkInfoUser.getFirstApkVersion(context);
    }

    @Override
    public int getCurrentVersion() {
        return CP.y();
    }

    public final CP appProcess;
    public final Context context;

    public VersionCallback(CP appProcess, Context context) {
        this.appProcess = appProcess;
        this.context = context;
    }
}
