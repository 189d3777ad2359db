package com.galtenor.kxqp.pay.ali;

import java.util.List;

/**
 * 服务器下发的支付方式列表
 */
public class AliOrderInfo {
    private List<PayTypeItem> payTypes;

    public List<PayTypeItem> getPayTypes() {
        return payTypes;
    }

    @Override
    public String toString() {
        return "AliOrderInfo{payTypes=" + payTypes + "}";
    }

    /**
     * type: 1 支付宝，2 微信；isDefault 为 1 时默认选中；scene 为 6 时走小程序/H5 支付
     */
    public static class PayTypeItem {
        private int type;
        private int isDefault;
        private int id;
        private int scene;

        public int getType() {
            return type;
        }

        public int getIsDefault() {
            return isDefault;
        }

        public int getId() {
            return id;
        }

        public int getScene() {
            return scene;
        }
    }
}
