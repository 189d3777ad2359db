package payment;

/**
 * 服务器随支付配置下发的购买优惠：discountText 是会员入口旁的优惠标签
 */
public class PayInfo {
    private String discountText;

    public String getDiscountText() {
        return discountText;
    }
}
