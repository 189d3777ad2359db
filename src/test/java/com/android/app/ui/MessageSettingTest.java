package com.android.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.banner.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The message-settings screen, its once-a-day popup and the channel snapshot. */
// NotificationHelper reads the clock that the tests move a day on.
@Config(instrumentedPackages = "com.mibelor.multiaid.banner")
@RunWith(RobolectricTestRunner.class)
public class MessageSettingTest {

    private MessageSettingActivity open() {
        MessageSettingActivity activity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The bottom sheet that comes when the popup does not and a notification switch is off. */
    private static Dialog closeSheet() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    private static void nextDay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
    }

    @Test
    public void popupShowsOnceADayUntilNeverRemind() {
        open();
        Dialog popup = NotificationHelper.popupDialog;
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.tv_request_permission_left).performClick();
        open();
        assertNull("once a day", NotificationHelper.popupDialog);
        closeSheet();

        nextDay();
        open();
        popup = NotificationHelper.popupDialog;
        assertTrue(popup.isShowing());
        ((CheckBox) popup.findViewById(R.id.check_box_never_remind)).setChecked(true);
        popup.findViewById(R.id.tv_request_permission_left).performClick();
        nextDay();
        open();
        assertNull("never remind", NotificationHelper.popupDialog);
    }

    @Test
    public void channelSnapshotListsStatesAndOffersBottomSheet() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("msg", "消息", NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel("act", "活动", NotificationManager.IMPORTANCE_NONE));
        MessageSettingActivity activity = open();
        NotificationHelper.popupDialog.findViewById(R.id.tv_request_permission_left).performClick();

        LinearLayout list = activity.findViewById(R.id.ll_channels);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tv_state)).getText());
        }
        assertTrue(rows.get(0).startsWith("允许通知 "));
        assertTrue(rows.contains("消息 已开启"));
        assertTrue(rows.contains("活动 已关闭"));
        assertEquals("no row for a channel the app lacks", 3, rows.size());

        // The popup was shown today; with a switch off, the bottom sheet comes instead.
        open();
        Dialog sheet = closeSheet();
        assertTrue(sheet.findViewById(R.id.cb_noToast) != null);
    }
}
