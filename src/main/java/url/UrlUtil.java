package url;

/**
 * Server addresses as the requests use them.
 */
public class UrlUtil {

    /** The address of a server endpoint: CommonData's addresses name the server already. */
    public static String buildUrl(String url) {
        return url;
    }
}
