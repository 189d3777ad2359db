package com.mibelor.multiaid.banner;

/**
 * 一次支付的下单信息，PayManager 把它整个交给服务器下单
 */
public class PayBean {
    private String payPrice;
    private String reducePrice;
    private String price;
    private String totalPrice;
    private String batchOrder;
    private String biInfo;
    private String payFlag;
    private String orderName;
    private String orderType;
    private String orderId;

    public PayBean(String payPrice, String reducePrice, String price) {
        this.payPrice = payPrice;
        this.reducePrice = reducePrice;
        this.price = price;
    }

    /**
     * 要支付的金额：按份数购买时为总价，否则为单价（已算上优惠）
     */
    public String getPayPrice() {
        return totalPrice != null ? totalPrice : payPrice;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public String getReducePrice() {
        return reducePrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setBatchOrder(String batchOrder) {
        this.batchOrder = batchOrder;
    }

    public void setBiInfo(String biInfo) {
        this.biInfo = biInfo;
    }

    public void setPayFlag(String payFlag) {
        this.payFlag = payFlag;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * 服务器下单后返回的订单号
     */
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "PayBean{payPrice=" + payPrice + ", reducePrice=" + reducePrice + ", price=" + price + ", totalPrice="
                + totalPrice + ", batchOrder=" + batchOrder + ", payFlag=" + payFlag + ", orderType=" + orderType + "}";
    }
}
