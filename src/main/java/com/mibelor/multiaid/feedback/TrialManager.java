package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.pay.PU;

import network.NetworkUtil;

/**
 * The free trial's state before it is claimed: 0 not claimed, 1 running, 2 over (PU), or 3 when
 * the network is down.
 */
public class TrialManager {
    private static final TrialManager INSTANCE = new TrialManager();

    public interface StatusCallback {
        void onResult(int status);
    }

    public static TrialManager getInstance() {
        return INSTANCE;
    }

    public void queryStatus(Context context, StatusCallback callback) {
        callback.onResult(NetworkUtil.isNetworkAvailable(context) ? PU.getFreeTrialStatus(context) : 3);
    }

    public void reportResult(int status) {
        BiReport.builder().putKey("da_trial_status", status).apply("da_free_trial");
    }
}
