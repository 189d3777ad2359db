package cloud;

/**
 * Kinds of the cloud part's notices: the gift slot's notices don't count for the red dot.
 */
public class CloudPhoneManager {
    public static final String IGNORED_TYPE = "gift";
    public static final String RENEW_TYPE = "renew";
}
