package com.mibelor.multiaid.feedback;

/**
 * The device part of a register or bind request.
 */
public class DeviceInfo {
    public String aid;
    public String andVer;
    public int sdkVer;
    public String model;
    public String screen;
    public String netType;
    public long memInfo;
}
