package splash;

/**
 * Whether a splash screen is showing in this process.
 */
public class SplashManager {

    private static final SplashManager INSTANCE = new SplashManager();

    private boolean splashing;

    public static SplashManager getInstance() {
        return INSTANCE;
    }

    public boolean isSplashing() {
        return splashing;
    }

    public void setSplashing(boolean splashing) {
        this.splashing = splashing;
    }

    /**
     * Told how an ad shown before a launch ended.
     */
    public interface Callback {
    }
}
