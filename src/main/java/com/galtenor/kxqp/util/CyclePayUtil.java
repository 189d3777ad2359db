package com.galtenor.kxqp.util;

/**
 * 连续包月
 */
public class CyclePayUtil {

    /**
     * 签约结果回调
     */
    public interface ResultCallback {
        void onResult(String result);
    }
}
