package abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.mibelor.multiaid.ChannelUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The A/B test group of this install and the app context it was set up with. The group is read
 * once from the test file that the About screen's "AB测试分组" dialog writes
 * (<external storage>/.<package>/.test.cfg) and kept in the "ab_test" preferences, so a new group
 * shows after the app's data is cleared. No group means the install takes part in no test and the
 * A/B flags are off.
 */
public class AbTestUtil {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static String getAbTest(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ab_test", Context.MODE_PRIVATE);
        if (!prefs.contains("group")) {
            prefs.edit().putString("group", readTestFile(context)).apply();
        }
        return prefs.getString("group", "");
    }

    public static String getAbTestType(Context context) {
        return getAbTest(context);
    }

    /** The group of the context given to init, or "" before init. */
    public static String getAbValue() {
        return appContext == null ? "" : getAbTest(appContext);
    }

    public static boolean isEnabled(Context context) {
        return !TextUtils.isEmpty(getAbTest(context));
    }

    public static boolean isUpdateEnabled(Context context) {
        return isEnabled(context);
    }

    public static String getChannel(Context context) {
        return ChannelUtil.getChannel(context);
    }

    private static String readTestFile(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName() + "/.test.cfg");
        if (!file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = in.read(data);
            return n > 0 ? new String(data, 0, n, StandardCharsets.UTF_8).trim() : "";
        } catch (IOException e) {
            return "";
        }
    }
}
