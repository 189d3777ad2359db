package com.mibelor.multiaid.feedback;

/**
 * The app part of a register or bind request: channel, sub-channel and package.
 */
public class AppInfo2 {
    public int chid;
    public int subchid;
    public String pkgName;
}
