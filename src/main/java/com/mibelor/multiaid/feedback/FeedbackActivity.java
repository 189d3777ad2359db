/*
 * Runs the feedback form: onCreate inflates the layout, calls initViews, registers this activity
 * as text watcher on the phone, qq and content fields, draws the picture grid, then sets up the
 * back button, FAQ link and contact lines. afterTextChanged enables the submit button only while
 * the content is non-empty and either the phone or the qq field holds a valid value, and it
 * updates the word counter and the clear icons. pickPicture appends to the parallel bitmaps and
 * imagePaths lists, which refreshPictureGrid redraws. On submit the text, type and paths go to
 * AppConfigManager.submitFeedback, and the form is swapped for a finished view.
 */
package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.ViewBgUtil;
import com.mibelor.multiaid.banner.FontUtil;
import com.mibelor.multiaid.banner.ImagePicker;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ViewFinder;
import com.galtenor.kxqp.util.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import network.NetworkUtil;

import theme.BackgroundUtil;

/**
 * Serves as the TextWatcher for all three edit fields, so afterTextChanged ignores its argument
 * and re-reads every field. The before and on callbacks are empty.
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher {
    /**
     * Assigned in onCreate after initViews. The submit handler reads it only when clicked, so it
     * is set by then.
     */
    public AppConfigManager feedbackManager;
    /**
     * Scratch holder reused for several unrelated layout, view and string ids.
     */
    public int resId;
    public String tag = "FeedbackActivity";
    public EditText phoneEdit, contentEdit, qqEdit;
    public TextView wordNumView, wordNumTotalView;
    public Button submitButton;
    public List<Object> pendingObjects = new ArrayList<>();
    public Context context;
    public ImageView clearPhoneView, clearQqView;

    public List<RadioButton> radioButtons = new ArrayList<>();
    /**
     * Sent as the request type on submit, so the initial -1 is what goes out unless something
     * assigns it.
     */
    public int feedbackType = -1;

    public LinearLayout uploadContainer;
    public TextView uploadTitleView;
    /**
     * Kept parallel with imagePaths: index i in both lists is the same picked image. They are
     * appended together in imageLoadComplete and removed together by the delete handler, so any
     * change must touch both.
     */
    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    public ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Caps the grid. With 2 pictures it shows 2 thumbnails plus the add cell; with 3 it shows 3
     * thumbnails and no add cell.
     */
    public final int maxPictures = 3;
    //200 * 1024
    public final int maxPictureSize = 200 * 1024;

    public final void initHook() {
    }

    /**
     * Reads "tel" and "qg" from the "appsConfig" preferences and falls back to string resources
     * when a value is missing or empty. Each value is formatted into an underlined HTML line and
     * given a tap action.
     */
    public final void setupContactInfo() {
        //设置联系方式
        //通过SharedPreferences获取联系方式,如果未获取到则取string
        SharedPreferences sp = getSharedPreferences("appsConfig",
                Context.MODE_PRIVATE);
        resId = R.id.tv_tel;
        TextView tvTel = findViewById(resId);
        String tel = sp.getString("tel", null);
        if (tel == null || tel.length() == 0) {
            int telId = R.string.telephone;
            tel = context.getResources().getString(telId);
        }
        resId = R.string.tx_tel;
        // The <u> tags make Html.fromHtml underline the value, and the format resource supplies
        // the surrounding text.
        String txTel = context.getResources().getString(resId, "<u>" + tel + "</u>");
        tvTel.setText(Html.fromHtml(txTel));
        // tel is reassigned above, so the anonymous listener cannot capture it; this final copy is
        // what it captures.
        final String phone = tel;
        tvTel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only pre-fills the dialer, so no call permission is involved.
                Intent dirIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phone));
                startActivity(dirIntent);
            }
        });

        resId = R.id.tv_qg;
        TextView tvQg = findViewById(resId);
        String qg = sp.getString("qg", null);
        if (qg == null || qg.length() == 0) {
            resId = R.string.qq_group;
            qg = context.getResources().getString(resId);
        }
        resId = R.string.tx_qg;
        String txQg = context.getResources().getString(resId,
                "<u>" + qg + "</u>");
        tvQg.setText(Html.fromHtml(txQg));
        tvQg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PackageManager packageManager = getPackageManager();
                try {
                    // Tries the first package, then the second. If neither is installed the tap
                    // does nothing, and any exception from launching is printed and swallowed.
                    if (GameUtil.isAppInstalled(context, "com.tencent.mobileqq")) {
                        Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq");
                        startActivity(intent);
                    } else if (GameUtil.isAppInstalled(context, "com.tencent.qqlite")) {
                        Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.qqlite");
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Matches exactly eleven digits: a three-digit prefix from the listed groups, then eight
     * digits. For example "13812345678" matches, while "14412345678" fails because the 14 group
     * excludes 4 as its third digit.
     */
    private static final Pattern pattern = Pattern.compile("^((13[0-9])|(14[^4,\\D])|(15[^4,\\D])|(17[\\d])|(18[0-9])|166|198|199)\\d{8}$");

    public boolean isValidPhone(String phoneNumber) {
        Matcher m = pattern.matcher(phoneNumber);
        return m.matches();
    }

    /**
     * Matches 5 to 10 digits with a non-zero first digit: "10001" passes, while "01234" and "1234"
     * fail.
     */
    private static final Pattern qqPattern = Pattern.compile("^[1-9][0-9]{4,9}$");

    public boolean isValidQq(String qq) {
        Matcher m = qqPattern.matcher(qq);
        return m.matches();
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        // Must run after setContentView, because every lookup here reads the inflated layout. It
        // also uses context, which onCreate sets beforehand.
        phoneEdit = (EditText) findViewById(R.id.et_address);
        phoneEdit.setTypeface(FontUtil.getTypeface(FeedbackActivity.this));
        qqEdit = (EditText) findViewById(R.id.et_qq);
        qqEdit.setTypeface(FontUtil.getTypeface(FeedbackActivity.this));
        contentEdit = (EditText) findViewById(R.id.editTextFeedback);
        contentEdit.setTypeface(FontUtil.getTypeface(FeedbackActivity.this));
        wordNumView = (TextView) findViewById(R.id.word_num);
        wordNumTotalView = (TextView) findViewById(R.id.word_num_total);

        submitButton = (Button) findViewById(R.id.button_feedback_submit);
        BackgroundUtil.setBgDrawable(submitButton, ResUtil.getDrawable(context, R.drawable.dr_feedback_br_dr), "button_feedback_submit");
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // An invalid phone or qq value is sent as "" instead of blocking the submit.
                // afterTextChanged already keeps the button disabled unless at least one of the
                // two is valid.
                String phone = phoneEdit.getText().toString();
                if (!isValidPhone(phone)) {
                    phone = "";
                }
                String content = contentEdit.getText().toString();
                String qqPhone = qqEdit.getText().toString();
                if (!isValidQq(qqPhone)) {
                    qqPhone = "";
                }

                GameUtil.getServerInfo();
                // Checks run in order: network, phone length, empty content, then content over 128
                // characters. The first failure shows a toast and returns without sending.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    Toast.makeText(FeedbackActivity.this.getApplicationContext(), R.string.network_error_retry, Toast.LENGTH_SHORT).show();
                    return;
                } else if (phone != null && phone.length() > 32) {
                    int contendtId = R.string.error_ceelphone_long;
                    Toast.makeText(FeedbackActivity.this.getApplicationContext(), contendtId, Toast.LENGTH_SHORT).show();
                    return;
                } else if (content == null || content.length() <= 0) {
                    int contendtId = R.string.error_feedback_content;
                    Toast.makeText(FeedbackActivity.this.getApplicationContext(), contendtId, Toast.LENGTH_SHORT).show();
                    return;
                } else if (content.length() > 128) {
                    int contendtId = R.string.error_feedback_content_long;
                    Toast.makeText(FeedbackActivity.this.getApplicationContext(), contendtId, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (feedbackType < 0) {
                }
                FeedbackRequestInfo requestInfo = new FeedbackRequestInfo();
                requestInfo.setContent(content);
                requestInfo.setType(feedbackType);
                requestInfo.setPhoneNum(phone);
                requestInfo.setQqNum(qqPhone);
                requestInfo.setLocalPathList(imagePaths);
                feedbackManager.submitFeedback(requestInfo);
                // Clearing the fields fires afterTextChanged, which disables the submit button and
                // hides the counter and clear icons.
                phoneEdit.setText("");
                contentEdit.setText("");
                qqEdit.setText("");
                // Hides the input form and shows the finished view in its place.
                LinearLayout noInputView = (LinearLayout) findViewById(R.id.noInput);
                noInputView.setVisibility(View.GONE);
                View viewfinish = findViewById(R.id.finish);
                viewfinish.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                View imageView = ViewFinder.findViewById(R.id.feedbakc_finish, viewfinish);
                BackgroundUtil.setBgDrawable(imageView, ResUtil.getDrawable(context, R.drawable.feedbakc_finish), "feedbakc_finish");
            }
        });

        Button finishButton = (Button) findViewById(R.id.button_feedback_finish);
        BackgroundUtil.setBgDrawable(finishButton, ResUtil.getDrawable(context, R.drawable.user_button_bg_selector),
                "button_feedback_finish");
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tvContactQq = (TextView) findViewById(R.id.tv_contact_qq);
        // This status value is only logged.
        boolean status = SpAesUtil.getInstance().getBoolean(getSharedPreferences("USERINFO",
                Context.MODE_PRIVATE), CommonData.USER_STATUS);
        Log.d(tag, "status = " + status);
        SharedPreferences sp = getSharedPreferences("appsConfig",
                Context.MODE_PRIVATE);
        String default_vip_qg = getResources().getString(R.string.qq_group);
        // Unlike setupContactInfo, the default applies only when the key is absent. A stored empty
        // "qg" comes back empty, and the line then keeps its layout text.
        String qq_group = sp.getString("qg", default_vip_qg);
        Log.d(tag, "qq_group = " + qq_group + ", " + default_vip_qg);

        if (!TextUtils.isEmpty(qq_group)) {
            // Newlines become <br> so fromHtml keeps the line breaks. replace wraps every
            // occurrence of the group text in the colour tag, not only the first.
            String contact_qq_str = String.format(getResources().getString(R.string.feedback_contact_qq), qq_group)
                    .replace("\n", "<br>").replace(qq_group, "<font color='#4267b2'>" + qq_group + "</font>");
            tvContactQq.setText(Html.fromHtml(contact_qq_str));
        }
        tvContactQq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // vip is fixed to false, so the "qgk" preference and the qq_group_key resource are
                // the ones used.
                boolean vip = false;
                String group_key = sp.getString(vip ? "vip_qgk" : "qgk", null);

                // Falls back to the string resource when the stored key is missing or empty.
                if (group_key == null || group_key.length() == 0) {
                    int qqKeyId;
                    if (vip) {
                        qqKeyId = R.string.vip_qq_group_key;
                    } else {
                        qqKeyId = R.string.qq_group_key;
                    }
                    if (qqKeyId > 0) {
                        group_key = getResources().getString(qqKeyId);
                    }
                }

                GameUtil.joinQqGroup(context
                        , group_key);
            }
        });
    }

    /**
     * Rebuilds every cell on each call. count = min(size + 1, 3): 0 pictures gives 1 add cell, 2
     * give 3 cells, and 3 give 3 thumbnails.
     */
    public final void refreshPictureGrid() {
        uploadContainer.removeAllViews();
        int count = Math.min(bitmaps.size() + 1, maxPictures);
        for (int index = 0; index < count; index++) {
            View upload = LayoutInflater.from(context).inflate(R.layout.item_feedback_upload_pic, null);
            ImageView ivUploadPic = upload.findViewById(R.id.iv_upload_pic);
            ImageView ivUploadPicDel = upload.findViewById(R.id.iv_upload_pic_del);
            // Only the last cell becomes the add button, and only while fewer than 3 pictures are
            // held. The literal 3 matches maxPictures.
            if (index == count - 1 && bitmaps.size() != 3) {
                //添加按钮
                ivUploadPicDel.setVisibility(View.GONE);
                ivUploadPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboardFrom(context, ivUploadPic);
                        // Re-checks the cap when tapped, before opening the picker.
                        if (bitmaps.size() >= maxPictures) {
                            return;
                        }
                        //添加按钮
                        pickPicture(ivUploadPic);
                    }
                });

            } else {
                ivUploadPicDel.setVisibility(View.VISIBLE);
                ivUploadPic.setImageBitmap(bitmaps.get(index));
                // The captured index stays valid because each removal rebuilds the grid, which
                // renumbers the cells against the shortened lists.
                final int tmpIndex = index;
                ivUploadPicDel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // remove(int) removes by position, so both lists drop the same entry and
                        // stay aligned.
                        bitmaps.remove(tmpIndex);
                        imagePaths.remove(tmpIndex);
                        refreshPictureGrid();

                    }
                });
            }
            uploadContainer.addView(upload);
        }
    }

    /**
     * Does nothing when the view or context is null, or when the input service is unavailable.
     */
    public final void hideKeyboardFrom(Context context, View view) {
        if (view != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens the picker with a callback. On success the image is decoded, rotated by its stored
     * degree, appended to both lists, and the grid is rebuilt. On failure a toast is shown.
     */
    public final void pickPicture(ImageView imageView) {
        final ImageView iv = imageView;
        Log.d(tag, "getBitmap: ");
        ImagePicker.ImagePickCallback cb = new ImagePicker.ImagePickCallback() {
            @Override
            public void imageLoadFailed(String failedPath) {
                Log.d(tag, "imageLoadFailed: ");
                ToastUtil.showToast(context, getResources().getString(R.string.custom_more_error));
            }

            @Override
            public void imageLoadComplete(String path) {
                Log.d(tag, "imageLoadComplete: path = " + path);
                // Decodes at the tapped cell's current width and height; a null result is treated
                // the same as a load failure.
                Bitmap bitmap = ImagePicker.decodeBitmap(path, iv.getWidth(), iv.getHeight());
                if (bitmap != null) {
                    int degree = ImagePicker.readRotationDegree(path);
                    bitmap = ImagePicker.rotateBitmap(degree, bitmap);
                    bitmaps.add(bitmap);
                    imagePaths.add(path);
                    refreshPictureGrid();
                } else {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.custom_more_error));
                }
            }


        };
        ImagePicker manager = ImagePicker.getInstance();
        manager.pickImage(this, cb, false, true);
    }

    @Override
    @NonNull
    public String getActivityName() {
        return "意见反馈";
    }

    /**
     * The phone field has this watcher registered twice (once as et_address, once as phoneEdit),
     * and the qq field likewise, so edits there run this method twice.
     */
    @Override
    public void afterTextChanged(Editable s) {
        //输入的手机号码判断是否有效
        boolean phoneContentOk = (contentEdit.getText().toString() != null
                && contentEdit.getText().toString().length() > 0)
                && (phoneEdit.getText().toString() != null
                && phoneEdit.getText().toString().length() > 0)
                && (isValidPhone(phoneEdit.getText().toString()));
        boolean qqPhoneContentOk = (contentEdit.getText().toString() != null
                && contentEdit.getText().toString().length() > 0)
                && (qqEdit.getText().toString() != null
                && qqEdit.getText().toString().length() > 0)
                && (isValidQq(qqEdit.getText().toString()));
        // Example: content "hi", phone "123" and qq "12345" give an invalid phone but a valid qq,
        // so the button is enabled.
        boolean contentOk = phoneContentOk || qqPhoneContentOk;

        submitButton.setEnabled(contentOk);
        int num = contentEdit.getText().toString().length();
        if (num == 0) {
            wordNumView.setVisibility(View.GONE);
            wordNumTotalView.setVisibility(View.GONE);
        } else {
            wordNumView.setVisibility(View.VISIBLE);
            wordNumTotalView.setVisibility(View.VISIBLE);
            // For counts above 128 the counter keeps its previous value, while submit rejects such
            // content.
            if (num <= 128) {
                wordNumView.setText(String.valueOf(num));
            }
        }
        if (phoneEdit.getText().toString().length() > 0) {
            clearPhoneView.setVisibility(View.VISIBLE);
        } else {
            clearPhoneView.setVisibility(View.GONE);
        }
        if (qqEdit.getText().toString().length() > 0) {
            clearQqView.setVisibility(View.VISIBLE);
        } else {
            clearQqView.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, hence before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Must be set before initViews, whose drawable and resource lookups use it.
        context = FeedbackActivity.this;
        BiReport.builder().putKey("da_activity", getTitleText()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
        resId = R.layout.ly_feedback;
        setContentView(resId);
        initViews();
        feedbackManager = AppConfigManager.getInstance();
        feedbackManager.init(context);
        //显示感谢文字
        ((TextView) findViewById(R.id.feedback_thank)).setText(getString(R.string.feedback_thank, getString(R.string.app_name)));
        EditText et_address = (EditText) findViewById(R.id.et_address);
        ViewBgUtil.setBackground(R.drawable.dr_feeback2, et_address, getResources());
        et_address.addTextChangedListener(this);
        EditText et_qq = (EditText) findViewById(R.id.et_qq);
        ViewBgUtil.setBackground(R.drawable.dr_feeback2, et_qq, getResources());
        et_qq.addTextChangedListener(this);
        clearPhoneView = (ImageView) findViewById(R.id.iv_clear);
        // Sets the initial visibility, since afterTextChanged has not run yet.
        if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            clearPhoneView.setVisibility(View.GONE);
        } else {
            clearPhoneView.setVisibility(View.VISIBLE);
        }
        clearPhoneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (phoneEdit != null) {
                    phoneEdit.setText("");
                }
            }
        });
        phoneEdit.addTextChangedListener(this);
        clearQqView = (ImageView) findViewById(R.id.iv_clear_qq);
        if (TextUtils.isEmpty(qqEdit.getText().toString().trim())) {
            clearQqView.setVisibility(View.GONE);
        } else {
            clearQqView.setVisibility(View.VISIBLE);
        }
        clearQqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qqEdit != null) {
                    qqEdit.setText("");
                }
            }
        });
        qqEdit.addTextChangedListener(this);
        EditText et_feedback = (EditText) findViewById(R.id.editTextFeedback);
        ViewBgUtil.setBackground(R.drawable.dr_feeback2, et_feedback, getResources());
        et_feedback.addTextChangedListener(this);

        findViewById(R.id.noInput).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        uploadContainer = (LinearLayout) findViewById(R.id.ll_upload_pic);
        uploadTitleView = (TextView) findViewById(R.id.tv_upload_pic_title);

        // The colour span runs from the first "(" to the end, so the formatted upload_pic_title
        // text needs to contain "(" for setSpan to get a valid start.
        String tvUploadPicTitleText = String.format(context.getResources().getString(R.string.upload_pic_title), maxPictures);
        SpannableString ssb = new SpannableString(tvUploadPicTitleText);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.add_header_text_color)),
                tvUploadPicTitleText.indexOf("("), tvUploadPicTitleText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        uploadTitleView.setText(ssb);
        // With no pictures yet, this first draw shows only the add cell.
        refreshPictureGrid();
        initHook();
        setupBackButton();
        setupFaqLink();
        setupContactInfo();
    }

    /**
     * The back button finishes the activity and then hides the keyboard using the tapped view's
     * window token.
     */
    public final void setupBackButton() {
        ImageButton ibBack = findViewById(R.id.ib_back);
        ibBack.setImageResource(R.drawable.button_back);
        TextView tvTitle = findViewById(R.id.title);

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        RatingHelper.refresh();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for touches no child view consumed. A press anywhere else hides the
        // keyboard; the submit button just supplies a window token.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (submitButton != null) {
                imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        RatingHelper.refresh();
    }

    /**
     * 反馈问题常见问题点击事件
     */
    public class FaqSpan extends ClickableSpan {
        /**
         * onClick opens FeedbackActivity3 without using this listener, and setupFaqLink passes
         * null.
         */
        public final View.OnClickListener mListener;

        public FaqSpan(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(widget.getContext(), FeedbackActivity3.class);
            // setPackage limits the intent to this app's own package.
            intent.setPackage(widget.getContext().getPackageName());
            widget.getContext().startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replacing updateDrawState without calling super gives the link this colour but not
            // ClickableSpan's default underline.
            ds.setColor(getResources().getColor(R.color.feedback_tx_c2));
        }
    }

    /**
     * Turns the faq text inside the prompt into a clickable FaqSpan. If it is not found, the start
     * becomes 0 and the end becomes length − 1; a 4-character link would cover characters 0 to 3.
     */
    public final void setupFaqLink() {
        TextView tvPrompt = (TextView) findViewById(R.id.tx_prompt);
        tvPrompt.setTypeface(FontUtil.getTypeface(FeedbackActivity.this));
        String link = getResources().getString(R.string.faq);
        String contentText = tvPrompt.getText().toString();
        if (link != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(contentText);
            int startIndex = contentText.indexOf(link);
            int endIndex = startIndex + link.length();

            startIndex = startIndex < 0 ? 0 : startIndex;
            builder.setSpan(new FaqSpan(null), startIndex, endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPrompt.setText(builder);
            // LinkMovementMethod is what passes taps on to ClickableSpan.onClick.
            tvPrompt.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
