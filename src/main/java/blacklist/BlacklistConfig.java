package blacklist;

/**
 * The apps that can't be cloned, left out of the add list.
 */
public class BlacklistConfig {
    public static final String[] DEFAULT_BLACK_LIST = {
            "com.android.vending",
            "com.google.android.gms",
            "com.android.settings",
    };
}
