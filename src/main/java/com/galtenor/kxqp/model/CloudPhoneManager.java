package com.galtenor.kxqp.model;

/**
 * The assistant package's download information, as the server answers it.
 */
public class CloudPhoneManager {

    public String packageName;
    public String url;
    public int versionCode;

    @Override
    public String toString() {
        return packageName + "|" + versionCode + "|" + url;
    }
}
