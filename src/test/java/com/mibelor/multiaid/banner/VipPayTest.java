package com.mibelor.multiaid.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.VipStateChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class VipPayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private VipPayActivity activity;

    @Before
    public void setUp() throws Exception {
        SpM.prefsCache.clear();
        server = LocalServer.startForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the purchase page as GameUtil.startVipPage does and waits for the products. */
    private RecyclerView openPage() throws InterruptedException {
        GameUtil.startVipPage(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(VipPayActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.order_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        return list;
    }

    private String payText() {
        return ((TextView) activity.findViewById(R.id.tv_sure_for_pay)).getText().toString();
    }

    @Test
    public void pageListsProductsAndPayEndsUnpaid() throws Exception {
        RecyclerView list = openPage();
        System.out.println("items " + list.getAdapter().getItemCount() + " pay " + payText());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View cell = list.findViewHolderForAdapterPosition(i).itemView;
            System.out.println(((TextView) cell.findViewById(R.id.tv_order_name)).getText() + " "
                    + ((TextView) cell.findViewById(R.id.tv_order_price)).getText());
        }
        activity.findViewById(R.id.tv_sure_for_pay).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        assertFalse(VipStateChecker.isVip(app));
    }
}
