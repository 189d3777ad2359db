package cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.app.cloud.data.CloudAppStore;
import com.android.app.cloud.data.CloudGroup;

import java.util.ArrayList;
import java.util.List;

import cloudmodel.CloudItem;

/**
 * Hands the notices of the account's cloud slots to the pages that show a red dot for them, once
 * they observe and again each time the cloud data comes back from the server.
 */
public class NotificationDotManager {
    private static final NotificationDotManager instance = new NotificationDotManager();
    private final List<Observer> observers = new ArrayList<>();

    public interface Observer {
        void onChanged(List<CloudItem> data);
    }

    public static NotificationDotManager getInstance() {
        return instance;
    }

    public void observe(Context context, Observer observer) {
        observers.add(observer);
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver((LifecycleEventObserver) (page, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    observers.remove(observer);
                }
            });
        }
        // Pages observe from onCreate: the first data reaches them from the main looper, once their
        // views are up.
        new Handler(Looper.getMainLooper()).post(() -> observer.onChanged(items(context)));
    }

    public void update(Context context) {
        List<CloudItem> items = items(context);
        for (Observer observer : observers) {
            observer.onChanged(items);
        }
    }

    private static List<CloudItem> items(Context context) {
        List<CloudItem> items = new ArrayList<>();
        long renewFrom = System.currentTimeMillis() / 1000 + 3 * 24 * 3600;
        for (CloudGroup group : CloudAppStore.INSTANCE.getAppConfig(context).getGroups()) {
            if (group.isServerApp()) {
                items.add(new CloudItem(group.getUid(), group.getUid() == 0 ? CloudPhoneManager.IGNORED_TYPE : CloudPhoneManager.RENEW_TYPE,
                        group.expireTime <= renewFrom ? 0 : 1));
            }
        }
        return items;
    }
}
