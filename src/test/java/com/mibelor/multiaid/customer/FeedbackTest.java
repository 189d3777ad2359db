package com.mibelor.multiaid.customer;

import static testutil.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.banner.ImageShowActivity;
import com.mibelor.multiaid.feedback.CommentWebActivity;
import com.mibelor.multiaid.feedback.FeedbackActivity;
import com.mibelor.multiaid.feedback.FeedbackNetUtil;
import com.mibelor.multiaid.feedback.InfoDetailActivity;
import com.mibelor.multiaid.ui.MainActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import localserver.FeedbackHandler;
import push.PushConstants;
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
    public void customerCentreCardsOpenTheirScreens() throws Exception {
        server.feedback.serviceTel = "01088886666";
        server.feedback.reception = "每天 8:00-22:00";
        CustomerConsultActivity centre = Robolectric.buildActivity(CustomerConsultActivity.class).setup().get();
        waitFor(() -> "01088886666".equals(centre.getSharedPreferences("appsConfig", 0).getString("tel", null)));
        centre.findViewById(R.id.card_problem_2).performClick();
        Intent dial = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01088886666", dial.getDataString());
        centre.findViewById(R.id.card_feedback_1).performClick();
        assertEquals(FeedbackRecordActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        centre.findViewById(R.id.card_feedback_2).performClick();
        Intent web = shadowOf(centre).getNextStartedActivity();
        assertEquals(CommentWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(CommonData.APP_COMMENT_URL, web.getStringExtra("click_url"));
        assertPageLoads(CommonData.APP_COMMENT_URL);
        CustomerConsultActivity again = Robolectric.buildActivity(CustomerConsultActivity.class).setup().get();
        assertEquals("每天 8:00-22:00", ((TextView) again.findViewById(R.id.tv_reception_time)).getText().toString());
    }

    @Test
    public void deductionGuideOpensChannelPageThenAsksIfSolved() throws Exception {
        ActivityController<GetCustomerPhoneActivity> controller = Robolectric.buildActivity(GetCustomerPhoneActivity.class,
                openFromCustomerCentre(R.id.card_problem_1, R.id.tv_right_btn, GetCustomerPhoneActivity.class)).setup();
        GetCustomerPhoneActivity guide = controller.get();
        RecyclerView channels = layout(guide.findViewById(R.id.recycler_channel));
        channels.getChildAt(1).performClick();
        Intent web = shadowOf(guide).getNextStartedActivity();
        assertEquals(CommonData.DEDUCTION_GUIDE_URL + "?tab=wechat", web.getStringExtra("click_url"));
        assertEquals("deduction_guide", web.getStringExtra("from"));
        assertPageLoads(web.getStringExtra("click_url"));
        controller.pause().resume();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick();
        assertEquals(FeedbackActivity2.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void problemReportSubmitWaitsForPhoneTextAndPicture() throws Exception {
        FeedbackActivity2 form = Robolectric.buildActivity(FeedbackActivity2.class).setup().get();
        EditText text = form.findViewById(R.id.editTextFeedback);
        EditText phone = form.findViewById(R.id.et_address);
        View submit = form.findViewById(R.id.button_feedback_submit);
        phone.setText("13812345678");
        text.setText("闪退了");
        assertFalse(submit.isEnabled());
        pick(form, picture());
        assertTrue(submit.isEnabled());
        text.setText("闪");
        assertFalse(submit.isEnabled());
        text.setText("闪退");
        phone.setText("12345");
        assertFalse(submit.isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_tel_hint).getVisibility());
        for (int i = 0; i < 3; i++) {
            pick(form, picture());
        }
        LinearLayout cells = form.findViewById(R.id.ll_upload_pic);
        assertEquals("4/4", form.picNumView.getText().toString());
        assertEquals(4, cells.getChildCount());
        assertEquals(View.GONE, cells.getChildAt(3).findViewById(R.id.iv_add).getVisibility());
    }

    @Test
    public void failedUploadStillSendsReportWithoutPicture() throws Exception {
        server.feedback.refuseUploads = true;
        try {
            FeedbackActivity2 form = Robolectric.buildActivity(FeedbackActivity2.class).setup().get();
            ((EditText) form.findViewById(R.id.et_address)).setText("13812345678");
            ((EditText) form.findViewById(R.id.editTextFeedback)).setText("上传不了图片");
            pick(form, picture());
            form.findViewById(R.id.button_feedback_submit).performClick();
            waitFor(() -> report("reduction", "上传不了图片") != null
                    && !report("reduction", "上传不了图片").request.optString("feedbackId").isEmpty());
            assertEquals("", report("reduction", "上传不了图片").request.optString("picNames"));
        } finally {
            server.feedback.refuseUploads = false;
        }
    }

    @Test
    public void recordDetailShowsTheServiceReply() throws Exception {
        FeedbackRequestInfo info = new FeedbackRequestInfo();
        info.setContent("会员没到账");
        info.setType(4);
        info.setFeedbackType(1);
        FeedbackNetUtil.getInstance().submit(RuntimeEnvironment.getApplication(), info);
        server.feedback.reply(info.getFeedbackId(), "已为您补发会员");
        FeedbackRecordActivity records = Robolectric.buildActivity(FeedbackRecordActivity.class,
                openFromCustomerCentre(R.id.card_feedback_1, 0, FeedbackRecordActivity.class)).setup().get();
        RecyclerView list = records.findViewById(R.id.recycler_record);
        FeedbackRecordActivity.RecordAdapter adapter = (FeedbackRecordActivity.RecordAdapter) list.getAdapter();
        waitFor(() -> !adapter.mDatas.isEmpty() && info.getFeedbackId().equals(adapter.mDatas.get(0).getFeedbackId()));
        View row = layout(list).getChildAt(0);
        assertEquals("【已回复】会员问题", ((TextView) row.findViewById(R.id.tv_record_type)).getText().toString());
        row.performClick();
        FeedbackRecordDetailActivity detail = Robolectric.buildActivity(FeedbackRecordDetailActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        assertEquals("已回复", ((TextView) detail.findViewById(R.id.tv_reply_status_label)).getText().toString());
        assertEquals("已为您补发会员", ((TextView) detail.findViewById(R.id.tv_reply_content)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_processing_label).getVisibility());
    }

    @Test
    public void pushMessageShowsAndGoesBackToMain() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class)
                .putExtra("notification", PushConstants.PUSH_TYPE_MAIN)
                .putExtra("message_title", "新版本").putExtra("message_content", "修复了闪退");
        InfoDetailActivity message = Robolectric.buildActivity(InfoDetailActivity.class, push).setup().get();
        assertEquals("修复了闪退", ((TextView) message.findViewById(R.id.tv_message_content)).getText().toString());
        assertEquals(View.GONE, message.findViewById(R.id.tv_message_tail).getVisibility());
        message.findViewById(R.id.iv_back).performClick();
        assertTrue(message.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oldFormFromPushMessageSubmits() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        InfoDetailActivity message = Robolectric.buildActivity(InfoDetailActivity.class,
                new Intent(app, InfoDetailActivity.class)).setup().get();
        message.findViewById(R.id.iv_go_feed).performClick();
        Intent intent = shadowOf(message).getNextStartedActivity();
        assertEquals("show_feedback", intent.getAction());
        String target = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(FeedbackActivity.class.getName(), target);
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, intent.setClassName(app, target)).setup().get();
        ((EditText) form.findViewById(R.id.editTextFeedback)).setText("分身打开后黑屏");
        ((EditText) form.findViewById(R.id.et_qq)).setText("123456");
        pick(form, picture());
        form.findViewById(R.id.button_feedback_submit).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.finish).getVisibility());
        waitFor(() -> report("submit", "分身打开后黑屏") != null
                && !report("submit", "分身打开后黑屏").request.optString("picNames").isEmpty());
        JSONObject request = report("submit", "分身打开后黑屏").request;
        assertTrue(request.optString("fmsg").contains("platform="));
        assertEquals("123456", request.optString("qq"));
        assertTrue(server.feedback.file("feedback/" + request.optString("picNames")).length() > 0);
    }

    @Test
    public void oldFormRefusesEmptyOrTooLongTextAndBadContacts() {
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText text = form.findViewById(R.id.editTextFeedback);
        View submit = form.findViewById(R.id.button_feedback_submit);
        ((EditText) form.findViewById(R.id.et_qq)).setText("12345");
        assertFalse(submit.isEnabled());
        text.setText("太长");
        ((EditText) form.findViewById(R.id.et_address)).setText("12345");
        ((EditText) form.findViewById(R.id.et_qq)).setText("0123");
        assertFalse(submit.isEnabled());
        ((EditText) form.findViewById(R.id.et_qq)).setText("12345");
        text.setText(new String(new char[129]).replace('\0', '长'));
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals(form.getString(R.string.error_feedback_content_long), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.finish).getVisibility());
    }

    @Test
    public void problemReportWithTwoPicturesReachesServerAndRecordList() throws Exception {
        FeedbackActivity2 form = Robolectric.buildActivity(FeedbackActivity2.class,
                openFromCustomerCentre(R.id.card_problem_3, R.id.tv_btn, FeedbackActivity2.class)).setup().get();
        ((EditText) form.findViewById(R.id.et_address)).setText("13812345678");
        ((EditText) form.findViewById(R.id.editTextFeedback)).setText("应用打不开了");
        pick(form, picture());
        pick(form, picture());
        form.findViewById(R.id.button_feedback_submit).performClick();
        waitFor(() -> report("reduction", "应用打不开了") != null
                && report("reduction", "应用打不开了").request.optString("picNames").split("\\|").length == 2);
        FeedbackHandler.Report report = report("reduction", "应用打不开了");
        assertEquals("13812345678", report.request.optString("mobile"));
        assertTrue(new File(Uri.parse(report.request.optString("picNames").split("\\|")[1]).getPath()).length() > 0);

        waitFor(form::isFinishing);
        FeedbackRecordActivity records = Robolectric.buildActivity(FeedbackRecordActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        RecyclerView list = records.findViewById(R.id.recycler_record);
        FeedbackRecordActivity.RecordAdapter adapter = (FeedbackRecordActivity.RecordAdapter) list.getAdapter();
        waitFor(() -> !adapter.mDatas.isEmpty() && report.id.equals(adapter.mDatas.get(0).getFeedbackId()));
        layout(list).getChildAt(0).performClick();
        FeedbackRecordDetailActivity detail = Robolectric.buildActivity(FeedbackRecordDetailActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        assertEquals("应用打不开了", ((TextView) detail.findViewById(R.id.tv_feedback_content)).getText().toString());
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.ll_images)).getChildCount());
    }

    /** The device's gallery: one picture in the Camera folder. */
    public static class Gallery extends ContentProvider {
        static File file;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (projection == null || projection.length != 5) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7L, file.getPath(), "Camera", 60, 40});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickerGridShowsFoldersWhenNoSystemPicker() throws Exception {
        Gallery.file = picture();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        FeedbackActivity2 form = Robolectric.buildActivity(FeedbackActivity2.class).setup().get();
        ((LinearLayout) form.findViewById(R.id.ll_upload_pic)).getChildAt(0).findViewById(R.id.iv_upload_pic).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ImageShowActivity picker = Robolectric.buildActivity(ImageShowActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        GridView grid = picker.findViewById(R.id.gv_image_show);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals("所有图片 (1)", ((TextView) picker.findViewById(R.id.tv_folder_select)).getText().toString());
        picker.findViewById(R.id.tv_folder_select).performClick();
        ListView folders = picker.folderPopup.getContentView().findViewById(R.id.lv_image_folder);
        assertEquals(2, folders.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        idle();
        assertEquals(1, form.imagePaths.size());
        assertEquals(Gallery.file.getPath(), form.imagePaths.get(0));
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

    static FeedbackHandler.Report report(String queue, String text) {
        for (FeedbackHandler.Report report : server.feedback.reports(queue)) {
            if (report.request.optString("fmsg").startsWith(text)) {
                return report;
            }
        }
        return null;
    }

    /** Opens the customer centre as the mine page does, taps a card and the button of its dialog (if any). */
    static Intent openFromCustomerCentre(int card, int button, Class<?> screen) {
        CustomerConsultActivity centre = Robolectric.buildActivity(CustomerConsultActivity.class).setup().get();
        centre.findViewById(card).performClick();
        if (button != 0) {
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
        }
        Intent intent = shadowOf(centre).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static RecyclerView layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The page at url is there on the server (HTTP 200), as the web screen loads it. */
    private static void assertPageLoads(String url) throws Exception {
        assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
