package com.android.app.cloud.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One clone slot: state 1 means ready. Server slots come with their apps; a slot added on this
 * device is not a server app until it is paid for.
 */
public class CloudGroup {
    public int uid;
    public int state;
    public long expireTime;
    public List<CloudAppInfo> apps = new ArrayList<>();
    public transient boolean serverApp;

    public int getUid() {
        return uid;
    }

    public int getState() {
        return state;
    }

    public boolean isServerApp() {
        return serverApp;
    }

    public List<CloudAppInfo> getApps() {
        return apps;
    }

    @Override
    public String toString() {
        return "CloudGroup{uid=" + uid + ", state=" + state + ", expireTime=" + expireTime + ", apps=" + apps + "}";
    }
}
