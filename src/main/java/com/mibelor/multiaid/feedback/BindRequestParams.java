package com.mibelor.multiaid.feedback;

/**
 * The parts of a register or bind request, before they are written into its JSON.
 */
public class BindRequestParams {
    public AppInfo2 appInfo;
    public DeviceInfo deviceInfo;
    public MemoryInfo accountInfo;
}
