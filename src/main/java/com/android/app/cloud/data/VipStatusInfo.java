package com.android.app.cloud.data;

import java.util.List;

/**
 * The account's cloud VIP status as the server answers it: its clone slots (uid, state, expiry and
 * apps) and the server clock in seconds.
 */
public class VipStatusInfo {
    public Integer serverTime;
    public List<CloudGroup> list;

    @Override
    public String toString() {
        return "VipStatusInfo{serverTime=" + serverTime + ", list=" + list + "}";
    }
}
