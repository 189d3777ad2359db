package com.mibelor.multiaid.feedback;

/**
 * 会员套餐：价格列表里的一项，由 PU.parseOrderList 从服务器下发的 JSON 解析而来。
 * orderType: 100/101 不展示，102 会员，103 免广告，104 其他会员，107 连续包月。
 */
public class OrderItem {
    private String id;
    private String name;
    private String orderType;
    private String subType;
    private String price;
    private String days;
    private String priceDesc;
    private String cycleRule;
    private boolean countable;
    private int count;
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getSubType() {
        return subType;
    }

    public String getPrice() {
        return price;
    }

    public String getDays() {
        return days;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public String getCycleRule() {
        return cycleRule;
    }

    /**
     * 可按份数购买的套餐（列表里带加减按钮）
     */
    public boolean isCountable() {
        return countable;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "OrderItem{id=" + id + ", name=" + name + ", type=" + orderType + "/" + subType + ", price=" + price
                + ", count=" + count + ", checked=" + checked + "}";
    }
}
