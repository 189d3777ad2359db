package com.mibelor.multiaid.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.multiaid.feedback.NotificationReceiver;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import network.NetworkUtil;

/** The app's start runs the start-up object. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static String waitForUuid(Application app, int tries) throws InterruptedException {
        for (int i = 0; i < tries && TextUtils.isEmpty(DualaidApkInfoUser.getUUId(app)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return DualaidApkInfoUser.getUUId(app);
    }

    @Test
    public void startSetsUpNetworkReceiversAndUserId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(server.getPort(), RetrofitUtil.INSTANCE.getRetrofitInstance().baseUrl().port());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof NotificationReceiver));
        String uuid = waitForUuid(app, 200);
        assertEquals(server.user.idFor(app.getPackageName(), NetworkUtil.getAndroidId(app)), uuid);
    }
}
