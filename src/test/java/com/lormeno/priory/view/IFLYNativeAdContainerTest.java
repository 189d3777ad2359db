package com.lormeno.priory.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.lormeno.priory.AdNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IFLYNativeAdContainerTest {

    /** An ad 200 px high under a clip of the given height: 100 shows half of it, 80 shows 40%. */
    private void place(FrameLayout root, int clipHeight, String adId) {
        FrameLayout clip = new FrameLayout(root.getContext());
        root.addView(clip, new FrameLayout.LayoutParams(100, clipHeight));
        IFLYNativeAdContainer container = new IFLYNativeAdContainer(root.getContext());
        View content = new View(root.getContext());
        container.addView(content, new FrameLayout.LayoutParams(100, 200));
        clip.addView(container, new FrameLayout.LayoutParams(100, 200));
        assertTrue(container.bind(adId, "token", 1L, Collections.singletonList(content), null));
    }

    @Test
    public void exposureIsReportedOnceWhenHalfIsShownFor200Ms() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // The host's window manager never marks the window shown; do what it would.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
        AdNetwork.events.clear();

        place(root, 100, "half");
        place(root, 80, "less");
        // The 200 ms are counted on the wall clock, so real time must pass between the checks.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(Collections.singletonList("exposure half"), AdNetwork.events);
    }
}
