package coupon;

import com.google.gson.JsonObject;

/**
 * Stand-in for the ad network's coupon description (see DiscountHelper: none is ever offered).
 */
public class DiscountInfo {
    private String title;
    private int discountType;
    private JsonObject discountValues;
    private float discountValue;
    private String prefix;
    private String tid;

    public String getTitle() {
        return title;
    }

    public int getDiscountType() {
        return discountType;
    }

    public JsonObject getDiscountValues() {
        return discountValues;
    }

    public float getDiscountValue() {
        return discountValue;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getTid() {
        return tid;
    }
}
