package bi;

/**
 * What the BI reporter is set up with: the channel and the app version of this install.
 */
public class BiConfig {
    public final String channel;
    public final String versionName;

    public BiConfig(String channel, String versionName) {
        this.channel = channel;
        this.versionName = versionName;
    }
}
