package app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.bytedancebi.BiReport;
import com.lormeno.priory.AdNetwork;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ad.AdSwitch;
import localserver.LocalServer;
import splash.SplashManager;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class SplashUiUtilTest {
    private static LocalServer server;

    // The server's operator turns the splash on before the app starts and fetches its ad config.
    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.startForApp();
        server.adConfig.set("ad_enable", true);
        server.adConfig.set("splash_enable", true);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static View splashOf(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(R.id.ifly_ad_container);
    }

    private static boolean reported(String event) {
        synchronized (BiReport.reported) {
            return BiReport.reported.stream().anyMatch(line -> line.startsWith(event + " "));
        }
    }

    @Test
    public void startShowsTheNetworksSplashOnceThenGoesStraightToMain() throws Exception {
        Wait.waitFor(AdSwitch::isSplashEnabled);

        // The network has no ad: no splash, and nothing waits for one.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(splashOf(first));
        assertFalse(SplashManager.getInstance().isMainSplashPending());
        assertTrue(reported("da_ui_activity_event"));

        AdNetwork.put("splash", new AdNetwork.Ad("s1", "Splash ad", "http://127.0.0.1:9/s.png"));
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        View splash = splashOf(second);
        assertEquals("Splash ad", ((TextView) splash.findViewById(R.id.ifly_ad_title)).getText().toString());
        assertTrue(SplashManager.getInstance().isSplashing());
        splash.findViewById(R.id.ifly_skip_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(splashOf(second));
        assertFalse(SplashManager.getInstance().isSplashing());

        // The shown ad is held: the next start skips the main splash.
        assertFalse(reported("da_ad_launch_2_main"));
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(splashOf(third));
        assertTrue(reported("da_ad_launch_2_main"));
        AdNetwork.put("splash", null);
    }
}
