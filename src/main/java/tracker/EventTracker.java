package tracker;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/**
 * The app's named user events (such as "vipMember2", "myTicket"), handed to the BI analytics.
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker get(Context context) {
        return INSTANCE;
    }

    public void track(String event) {
        BiReport.builder().putKey("da_event", event).apply("da_track");
    }
}
