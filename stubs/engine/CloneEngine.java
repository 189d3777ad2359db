/*
 * Stand-in for the app-cloning engine (the virtual space the app clones other apps into), which
 * can't be had here. It is not the engine: it keeps the clones (package, uid, name, state, order,
 * and the settings the app stores with each) in a JSON file under the app's files dir, "launches" a
 * clone by starting the original app's launch intent, and reports the clones it launched as running
 * until they are stopped. The app's own wrappers (GameUtil, PMW, InitialData, AppConfigManager,
 * CleanManager, ASM, ...) hand on to it.
 */
package engine;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CloneEngine {

    /** One clone: an app copied into the virtual space under a uid. */
    public static final class Clone {
        public final String pkg;
        public final int uid;
        public String name;
        /** 0 ready, 1 waiting to install, 2 installing. */
        public int state;
        public int order;
        public final Map<String, String> settings = new LinkedHashMap<>();

        Clone(String pkg, int uid, String name) {
            this.pkg = pkg;
            this.uid = uid;
            this.name = name;
        }
    }

    private static CloneEngine instance;

    private final Context context;
    private final File file;
    private final List<Clone> clones = new ArrayList<>();
    private final Set<String> packages = new LinkedHashSet<>();
    private final Set<String> running = new LinkedHashSet<>();

    private CloneEngine(Context context) {
        this.context = context;
        file = new File(this.context.getFilesDir(), "engine/clones.json");
        load();
    }

    /** The engine of the app that context belongs to; a new app (process) reads the file again. */
    public static synchronized CloneEngine get(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new CloneEngine(app);
        }
        return instance;
    }

    /** Puts a package into the virtual space; its clones are added with add(). */
    public synchronized void install(String pkg) {
        if (packages.add(pkg)) {
            save();
        }
    }

    public synchronized boolean isInstalled(String pkg) {
        return packages.contains(pkg);
    }

    public synchronized List<String> installedPackages() {
        return new ArrayList<>(packages);
    }

    /** Adds the clone of pkg under uid, or returns the one already there. */
    public synchronized Clone add(String pkg, int uid, String name) {
        Clone clone = find(pkg, uid);
        if (clone != null) {
            return clone;
        }
        clone = new Clone(pkg, uid, name);
        for (Clone c : clones) {
            if (c.uid == uid && c.order >= clone.order) {
                clone.order = c.order + 1;
            }
        }
        clones.add(clone);
        packages.add(pkg);
        save();
        return clone;
    }

    public synchronized boolean remove(String pkg, int uid) {
        Clone clone = find(pkg, uid);
        if (clone == null) {
            return false;
        }
        clones.remove(clone);
        running.remove(key(pkg, uid));
        save();
        return true;
    }

    public synchronized Clone find(String pkg, int uid) {
        for (Clone c : clones) {
            if (c.pkg.equals(pkg) && c.uid == uid) {
                return c;
            }
        }
        return null;
    }

    /** The clones of one uid in their order, or of every uid (uid -1), uid by uid. */
    public synchronized List<Clone> list(int uid) {
        List<Clone> out = new ArrayList<>();
        for (Clone c : clones) {
            if (uid < 0 || c.uid == uid) {
                out.add(c);
            }
        }
        out.sort((a, b) -> a.uid != b.uid ? Integer.compare(a.uid, b.uid) : Integer.compare(a.order, b.order));
        return out;
    }

    /** The uids that hold at least one clone, and 0. */
    public synchronized List<Integer> uids() {
        Set<Integer> set = new java.util.TreeSet<>();
        set.add(0);
        for (Clone c : clones) {
            set.add(c.uid);
        }
        return new ArrayList<>(set);
    }

    /** The lowest uid under which pkg has no clone yet. */
    public synchronized int nextUid(String pkg) {
        int uid = 0;
        while (find(pkg, uid) != null) {
            uid++;
        }
        return uid;
    }

    /** Moves the clone at position from to position to within the clones of uid. */
    public synchronized void move(int from, int to, int uid) {
        List<Clone> list = list(uid);
        if (from < 0 || to < 0 || from >= list.size() || to >= list.size()) {
            return;
        }
        list.add(to, list.remove(from));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).order = i;
        }
        save();
    }

    /** Stores the changes made to a clone's name, state or settings. */
    public synchronized void update(Clone clone) {
        save();
    }

    /**
     * "Launches" the clone: starts the original app's launch intent and counts the clone as
     * running. False when the clone or the original app's launch intent is missing.
     */
    public boolean launch(Context from, String pkg, int uid) {
        Intent intent;
        synchronized (this) {
            if (find(pkg, uid) == null) {
                return false;
            }
            intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) {
                return false;
            }
            running.add(key(pkg, uid));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        (from != null ? from : context).startActivity(intent);
        return true;
    }

    public synchronized boolean isRunning(String pkg, int uid) {
        return running.contains(key(pkg, uid));
    }

    /** The running clones of uid (or of every uid for -1). */
    public synchronized List<Clone> running(int uid) {
        List<Clone> out = new ArrayList<>();
        for (Clone c : list(uid)) {
            if (running.contains(key(c.pkg, c.uid))) {
                out.add(c);
            }
        }
        return out;
    }

    public synchronized void stop(String pkg, int uid) {
        running.remove(key(pkg, uid));
    }

    private static String key(String pkg, int uid) {
        return pkg + "#" + uid;
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONArray pkgs = root.optJSONArray("packages");
            for (int i = 0; pkgs != null && i < pkgs.length(); i++) {
                packages.add(pkgs.getString(i));
            }
            JSONArray array = root.optJSONArray("clones");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Clone c = new Clone(o.getString("pkg"), o.getInt("uid"), o.optString("name", null));
                c.state = o.optInt("state");
                c.order = o.optInt("order");
                JSONObject settings = o.optJSONObject("settings");
                if (settings != null) {
                    for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                        String k = keys.next();
                        c.settings.put(k, settings.getString(k));
                    }
                }
                clones.add(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void save() {
        try {
            JSONObject root = new JSONObject();
            root.put("packages", new JSONArray(packages));
            JSONArray array = new JSONArray();
            for (Clone c : clones) {
                JSONObject o = new JSONObject();
                o.put("pkg", c.pkg).put("uid", c.uid).put("name", c.name).put("state", c.state).put("order", c.order);
                o.put("settings", new JSONObject(c.settings));
                array.put(o);
            }
            root.put("clones", array);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(root.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
