package url;

import com.galtenor.kxqp.util.CommonData;

/**
 * Server addresses as the requests use them.
 */
public class UrlUtil {

    /** The address of a server endpoint: CommonData's addresses name the server already. */
    public static String buildUrl(String url) {
        return url;
    }

    /** The background picture of the ad-network coupon banner on the purchase page. */
    public static String getCouponBgUrl() {
        return CommonData.SERVER + "/pay/coupon_bg.png";
    }
}
