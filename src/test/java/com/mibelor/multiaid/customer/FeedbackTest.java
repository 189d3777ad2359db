package com.mibelor.multiaid.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.banner.ImageShowActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import localserver.FeedbackHandler;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void pickerReturnsChosenPictureToForm() throws Exception {
        FeedbackActivity2 form = Robolectric.buildActivity(FeedbackActivity2.class).setup().get();
        pick(form, picture());
        assertEquals("1/4", form.picNumView.getText().toString());
        assertEquals(1, form.imagePaths.size());
    }

    @Test
    public void problemReportWithTwoPicturesReachesServerAndRecordList() throws Exception {
        FeedbackActivity2 form = openFromCustomerCentre(R.id.card_problem_3, R.id.tv_btn, FeedbackActivity2.class);
        ((EditText) form.findViewById(R.id.et_address)).setText("13812345678");
        ((EditText) form.findViewById(R.id.editTextFeedback)).setText("应用打不开了");
        pick(form, picture());
        pick(form, picture());
        form.findViewById(R.id.button_feedback_submit).performClick();
        waitFor(() -> !server.feedback.reports("reduction").isEmpty()
                && server.feedback.reports("reduction").get(0).request.optString("picNames").split("\\|").length == 2);
        FeedbackHandler.Report report = server.feedback.reports("reduction").get(0);
        assertEquals("13812345678", report.request.optString("mobile"));
        assertTrue(new File(Uri.parse(report.request.optString("picNames").split("\\|")[1]).getPath()).length() > 0);

        waitFor(() -> shadowOf(form).getNextStartedActivity() != null || form.isFinishing());
        FeedbackRecordActivity records = Robolectric.buildActivity(FeedbackRecordActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.recycler_record);
        FeedbackRecordActivity.RecordAdapter adapter = (FeedbackRecordActivity.RecordAdapter) list.getAdapter();
        waitFor(() -> adapter.mDatas.size() == 1 && report.id.equals(adapter.mDatas.get(0).getFeedbackId()));
        layout(list);
        list.getChildAt(0).performClick();
        FeedbackRecordDetailActivity detail = Robolectric.buildActivity(FeedbackRecordDetailActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        assertEquals("应用打不开了", ((TextView) detail.findViewById(R.id.tv_feedback_content)).getText().toString());
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.ll_images)).getChildCount());
    }

    static File picture() throws Exception {
        File file = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Taps the form's add cell and picks the file in the picker screen it opens. */
    static void pick(Activity form, File file) {
        LinearLayout cells = form.findViewById(R.id.ll_upload_pic);
        cells.getChildAt(cells.getChildCount() - 1).findViewById(R.id.iv_upload_pic).performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        ImageShowActivity picker = Robolectric.buildActivity(ImageShowActivity.class, started).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** Opens the customer centre as the mine page does, taps a card and the dialog's button. */
    static <T extends Activity> T openFromCustomerCentre(int card, int button, Class<T> screen) {
        CustomerConsultActivity centre = Robolectric.buildActivity(CustomerConsultActivity.class).setup().get();
        centre.findViewById(card).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Intent intent = shadowOf(centre).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static RecyclerView layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
