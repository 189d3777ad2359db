package com.example.bytedancebi;

/**
 * Stand-in for the BI analytics SDK's manager: it keeps, in memory, the user properties that the
 * app reports with its events.
 */
public class BiManager {
    public static final BiManager INSTANCE = new BiManager();

    private int vipType;

    public int getVipType() {
        return vipType;
    }
}
