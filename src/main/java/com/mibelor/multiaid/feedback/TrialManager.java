package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.free.FTI;

/**
 * The free trial as the trial server answers it (it gives one trial per device and per account):
 * 1 granted now and running, 2 refused because this device or account had it, or 3 when the
 * server can't be reached.
 */
public class TrialManager {
    private static final TrialManager INSTANCE = new TrialManager();

    public interface StatusCallback {
        void onResult(int status);
    }

    public static TrialManager getInstance() {
        return INSTANCE;
    }

    /** Claims the trial on the server (FTI keeps the end time it grants) and answers on the main thread. */
    public void queryStatus(Context context, StatusCallback callback) {
        FTI.getInstance().requestFreeTrial(context, new FreeTrialCallback() {
            @Override
            public void onResult(boolean success, boolean received) {
                callback.onResult(!success ? 3 : received ? 1 : 2);
            }

            @Override
            public void onError() {
                callback.onResult(3);
            }
        });
    }

    public void reportResult(int status) {
        BiReport.builder().putKey("da_trial_status", status).apply("da_free_trial");
    }
}
