package splash;

/**
 * Whether a splash screen is showing in this process.
 */
public class SplashManager {

    private static final SplashManager INSTANCE = new SplashManager();

    private boolean splashing;

    private static boolean coldStart = true;

    private boolean mainSplashPending = true;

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
     * True until the first main splash decision of this process is done.
     */
    public static boolean isColdStart() {
        return coldStart;
    }

    /**
     * Whether the main screen still waits for its splash; true from the process start.
     */
    public boolean isMainSplashPending() {
        return mainSplashPending;
    }

    public void setMainSplashPending(boolean pending) {
        mainSplashPending = pending;
        if (!pending) {
            coldStart = false;
        }
    }

    /**
     * Told how an ad shown before a launch ended.
     */
    public interface Callback {
    }
}
