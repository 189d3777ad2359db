package com.mibelor.multiaid.uuu;

import static testutil.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.ui.MainActivity;
import com.yhao.floatwindow.FloatWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DebugToolboxTest {

    private LocalServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        SpM.prefsCache.clear();
        server = LocalServer.startForApp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        FloatWindow.destroy();
    }

    /** Starts a capture on the floating panel, then stops it; the upload follows 5 s later. */
    private void captureAndUpload(View panel) throws InterruptedException {
        TextView toggle = panel.findViewById(R.id.tv_switch);
        toggle.performClick();
        assertEquals("关闭并上传LOG", toggle.getText().toString());
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void diagnosticsOpenTheLogPanelWhoseUploadTellsSuccessFromRefusal() throws Exception {
        ATFU.handleTopEasterEgg(main);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_content) != null);
        Dialog diagnostics = ShadowDialog.getLatestDialog();
        TextView summary = (TextView) ((android.view.ViewGroup) diagnostics.findViewById(R.id.common_dialog_content)).getChildAt(0);
        assertTrue(summary.getText().toString().startsWith("vc="));

        ShadowSettings.setCanDrawOverlays(true);
        diagnostics.findViewById(R.id.common_dialog_right).performClick();
        ShadowWindowManagerImpl windows = Shadow.extract(main.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        View panel = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("LOG：关", ((TextView) panel.findViewById(R.id.tv_log_status)).getText().toString());

        captureAndUpload(panel);
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.debug.logs.get(0).contains("vc="));

        server.stop();
        ATFU.openFloatDebugWindow(main);
        captureAndUpload(windows.getViews().get(windows.getViews().size() - 1));
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
