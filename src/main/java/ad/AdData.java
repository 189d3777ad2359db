package ad;

/**
 * An ad the ad layer holds: its id and title from the network, the tag of the slot it fills and
 * when it was loaded.
 */
public class AdData {
    public final String adId;
    public final String title;
    public final String tag;
    public final long loadTime;

    public AdData(String adId, String title, String tag) {
        this.adId = adId;
        this.title = title;
        this.tag = tag;
        this.loadTime = System.currentTimeMillis();
    }
}
