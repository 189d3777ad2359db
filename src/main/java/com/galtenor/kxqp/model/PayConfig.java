package com.galtenor.kxqp.model;

/**
 * 服务器下发的支付配置（与支付方式一起下发，见 AliPayManager）
 */
public class PayConfig {
    private CycleConfig cycleConfig;

    public CycleConfig getCycleConfig() {
        return cycleConfig;
    }

    /**
     * 连续包月：signBeforePay 为 1 时先签约再支付，showRenewManager 为 1 时展示续费管理入口
     */
    public static class CycleConfig {
        private int signBeforePay;
        private int showRenewManager;

        public int getSignBeforePay() {
            return signBeforePay;
        }

        public int getShowRenewManager() {
            return showRenewManager;
        }
    }
}
