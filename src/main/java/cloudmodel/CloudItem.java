package cloudmodel;

/**
 * A notice of the cloud part about one clone slot: state 0 while the slot wants renewing (expired
 * or within three days of it), 1 otherwise.
 */
public class CloudItem {
    public final int uid;
    public final String type;
    public final int state;

    public CloudItem(int uid, String type, int state) {
        this.uid = uid;
        this.type = type;
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public int getState() {
        return state;
    }
}
