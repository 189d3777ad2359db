package com.mibelor.multiaid.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.mibelor.multiaid.feedback.NotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With no server the start still completes; the failed user-id request stores nothing. */
@RunWith(RobolectricTestRunner.class)
public class StartupOfflineTest {

    @Test
    public void startWithoutServerKeepsNoUserId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof NotificationReceiver));
        assertEquals("", StartupTest.waitForUuid(app, 40));
    }
}
