package com.mibelor.multiaid;

/**
 * One component of the update list: its type, version, download address, checksum and size.
 */
public class UpdateInfo {
    public String type;
    public String version;
    public String url;
    public String md5;
    public String size;
    public boolean force;
}
