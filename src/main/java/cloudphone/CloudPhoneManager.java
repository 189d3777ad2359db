package cloudphone;

/**
 * 支付提醒通知：打开会员购买页的 Intent 中 notification 的取值
 */
public class CloudPhoneManager {
    public static final String PAY_NOTIFICATION = "pay_notification";
}
