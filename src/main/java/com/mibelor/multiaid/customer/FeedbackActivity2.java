/*
 * Feedback form screen: the user picks a category, types a message and a contact phone or QQ
 * number, and attaches up to maxPics pictures before submitting. onCreate wires the text fields
 * first through initViews, then looks up the picture row, counter and phone hint, draws the
 * picture cells and builds the category buttons. Both text fields share one TextWatcher (this),
 * whose afterTextChanged recomputes the submit button state, the phone hint and the character
 * counter. bitmaps and imagePaths are kept index-aligned by pickImage and onDeletePic, and
 * refreshPicList redraws the row from them after each change. Submission runs on a background
 * thread, then hands back to the UI thread to open the record screen.
 */
package com.mibelor.multiaid.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.BaseActivity;
import com.mibelor.multiaid.feedback.DensityUtil;
import com.mibelor.multiaid.feedback.FeedbackNetUtil;
import com.mibelor.multiaid.feedback.LoadingDialog;
import com.mibelor.multiaid.feedback.ToastUtil;
import com.mibelor.multiaid.banner.FontUtil;
import com.mibelor.multiaid.banner.ImagePicker;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.util.FeedbackUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import network.NetworkUtil;

public class FeedbackActivity2 extends BaseActivity implements TextWatcher {
    public final String TAG = "FeedbackActivity";

    public Context appContext;
    public EditText phoneEdit;
    public EditText contentEdit;
    public AppConfigManager configManager;
    public TextView wordCountView;
    public TextView picNumView;
    public TextView telHintView;
    public TextView submitButton;
    public RelativeLayout typeLayout;
    public LinearLayout picLayout;
    /**
     * One entry per string-array item, in array order; typeButtons only gets buttons for entries
     * with a non-empty label.
     */
    public final List<TypeBean> typeBeans = new ArrayList<>();
    public final List<RadioButton> typeButtons = new ArrayList<>();
    /**
     * Numeric tag of the chosen category; -1 means none yet, and onSubmitClick stops with a toast
     * while it is negative.
     */
    public int type = -1;
    /**
     * Decoded previews; imagePaths holds the source path at the same index, so both lists must
     * change together.
     */
    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    public ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Also sets how many cells refreshPicList draws and the denominator shown by updatePicNum.
     */
    public final int maxPics = 4;
    public final int maxImageSize = 200 * 1024;


    public final void bindBackButton() {
        View ibBack = findViewById(R.id.ib_back);
        ibBack.setOnClickListener(v -> closeActivity(v));
    }

    private void closeActivity(View v) {
        finish();
        // The keyboard is hidden with the tapped back button's window token, after finish() has
        // been requested.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    /**
     * 设置type相关事件
     */
    public final void initTypeViews() {
        typeLayout = findViewById(R.id.rl_type);
        String[] typeStrings = getResources().getStringArray(R.array.feedback_tag_list_2);
        for (int i = 0; i < typeStrings.length; i++) {
            String string = typeStrings[i];
            // Each entry must be "label||tag" with an integer tag; the pipes are escaped because
            // split takes a regex. Example: "Crash||3" gives label "Crash" and tag "3".
            String[] split = string.split("\\|\\|");
            TypeBean typeBean = new TypeBean(split[0], split[1]);
            // The first entry is preselected and its tag becomes the initial type, so a non-empty
            // array never leaves type at -1.
            if (i == 0) {
                typeBean.isCheck = true;
                type = Integer.parseInt(split[1]);
            }
            typeBeans.add(typeBean);
        }
        if (typeBeans.isEmpty()) {
            typeLayout.setVisibility(View.GONE);
            return;
        } else {
            typeLayout.setVisibility(View.VISIBLE);
        }
        typeLayout.measure(0, 0);

        // Buttons are laid out by hand as a wrapping flow inside the RelativeLayout; the usable
        // width is the display width less 24dp.
        int maxWidth = getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dp2px(appContext, 24);
        int usedWidth = 0;
        int top = 0;
        for (int i = 0; i < typeBeans.size(); i++) {
            TypeBean typeBean = typeBeans.get(i);
            // Entries with an empty label keep their bean but get no button.
            if (TextUtils.isEmpty(typeBean.type)) {
                continue;
            }
            RadioButton radioButton = new RadioButton(appContext);
            // -2 is WRAP_CONTENT for the width; the height is fixed at 32dp.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2,
                    DensityUtil.dp2px(appContext, 32));
            radioButton.setButtonDrawable(null);
            radioButton.setText(typeBean.type);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            int colorNormal = appContext.getResources().getColor(R.color.color_666666);
            int colorSelected = appContext.getResources().getColor(R.color.color_ffffff);
            radioButton.setTextColor(typeBean.isCheck ? colorSelected : colorNormal);
            radioButton.setSingleLine();
            radioButton.setPadding(DensityUtil.dp2px(appContext, 12), 0, DensityUtil.dp2px(appContext, 12), 0);
            radioButton.setBackgroundResource(R.drawable.item_feedback_type);
            radioButton.setSelected(typeBean.isCheck);
            radioButton.setChecked(typeBean.isCheck);
            typeButtons.add(radioButton);
            typeLayout.addView(radioButton);

            // Measured with unspecified specs (0) to learn its natural width before it is
            // positioned.
            radioButton.measure(0, 0);
            int itemWidth = radioButton.getMeasuredWidth();
            //如果一行放不下则换行
            if (usedWidth + itemWidth > maxWidth) {
                usedWidth = 0;
                top += DensityUtil.dp2px(appContext, 40);
            }
            layoutParams.leftMargin = usedWidth;
            layoutParams.topMargin = top;
            radioButton.setLayoutParams(layoutParams);
            // Each button advances the row by its width plus a 10dp gap.
            usedWidth += itemWidth + DensityUtil.dp2px(appContext, 10);

            radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onTypeChecked(colorSelected, colorNormal, buttonView, isChecked);
            });
            Log.d(TAG, "initType: " + typeBean);
            // The tag string is parsed back into type when this button is checked.
            radioButton.setTag(typeBean.tag);
        }
        typeLayout.invalidate();
    }

    /**
     * The buttons are not in a RadioGroup, so exclusivity is done here: checking one parses its
     * tag into type and unchecks every other button, whose own listener then fires with false and
     * restores the normal color. Unchecking leaves type at its last value.
     */
    private void onTypeChecked(int colorSelected, int colorNormal, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            buttonView.setTextColor(colorSelected);
            type = Integer.parseInt(buttonView.getTag().toString());
            for (int j = 0; j < typeButtons.size(); j++) {
                RadioButton button = typeButtons.get(j);
                if (buttonView != button) {
                    button.setSelected(false);
                    button.setChecked(false);
                } else {
                    button.setSelected(true);
                }
            }
        } else {
            buttonView.setTextColor(colorNormal);
        }
    }


    /**
     * 判断号码是否合规
     *
     * @param number
     * @return 是否为合规的11位手机号码
     */
    public boolean isValidPhone(String number) {
        // Null and wrong-length input are rejected before the regex runs.
        if (null == number) {
            return false;
        }
        if (number.length() != 11) {
            return false;
        }
        // A leading 1, an allowed second-and-third digit pair, then exactly eight digits. For
        // example "13000000000" matches (1, 30, eight zeros), while "12000000000" fails at the
        // pair "20".
        String check = "^1(3[0-9]|4[01456789]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(number);
        boolean isMatched = matcher.matches();
        return isMatched;
    }

    /**
     * 判断qq号是否合规
     *
     * @param number
     * @return 是否为合规的qq号
     */
    public boolean isValidQq(String number) {
        // Five to ten digits with no leading zero: "10000" passes, while "01234" and "1234" fail.
        String check = "^[1-9][0-9]{4,9}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(number);
        boolean isMatched = matcher.matches();
        return isMatched;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        phoneEdit = (EditText) findViewById(R.id.et_address);
        phoneEdit.setTypeface(FontUtil.getTypeface(this));
        phoneEdit.addTextChangedListener(this);

        final NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.activity_scroll_view_layout);
        contentEdit = (EditText) findViewById(R.id.editTextFeedback);
        contentEdit.setTypeface(FontUtil.getTypeface(this));
        contentEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentEdit.addTextChangedListener(this);
        contentEdit.setOnTouchListener((v, event) -> onScrollTouch(scrollView, v, event));
        wordCountView = findViewById(R.id.word_num);

        submitButton = findViewById(R.id.button_feedback_submit);
        submitButton.setOnClickListener(v -> onSubmitClick(v));
    }

    /**
     * The message box scrolls inside a NestedScrollView. While the box can still scroll up or
     * down, the parent is told not to intercept, so a drag moves the text; the request is lifted
     * on ACTION_UP. Returning false lets the EditText keep handling the touch for cursor and
     * focus.
     */
    private boolean onScrollTouch(NestedScrollView scrollView, View v, MotionEvent event) {
        boolean canVerticallyScroll = true;
        if (!contentEdit.canScrollVertically(-1)
                && !contentEdit.canScrollVertically(1)) {
            //垂直方向上已不可滚动
            canVerticallyScroll = false;
        }
        Log.d(TAG, "onCreate: canScroll=" + canVerticallyScroll);
        if (canVerticallyScroll) {
            scrollView.requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                scrollView.requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    private void onSubmitClick(View v) {
        String contact = phoneEdit.getText().toString();
        // An invalid contact is not an error: it is replaced by an empty string and the feedback
        // is still sent.
        contact = isValidPhone(contact) || isValidQq(contact) ? contact : "";
        final String content = contentEdit.getText().toString();
        Log.d(TAG, "onClick:  " + contact);

        //其它逻辑判断
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            Toast.makeText(getApplicationContext(), R.string.network_error_retry, Toast.LENGTH_SHORT).show();
            return;
        } else if (contact.length() > 32) {
            Toast.makeText(getApplicationContext(), R.string.error_ceelphone_long, Toast.LENGTH_SHORT).show();
            return;
        } else if (content.length() <= 0) {
            Toast.makeText(getApplicationContext(), R.string.error_feedback_content, Toast.LENGTH_SHORT).show();
            return;
        } else if (content.length() > 200) {
            Toast.makeText(getApplicationContext(), R.string.error_feedback_content_long, Toast.LENGTH_SHORT).show();
            return;
        } else if (type < 0) {
            Toast.makeText(getApplicationContext(), R.string.type_notice, Toast.LENGTH_SHORT).show();
            return;
        }

        FeedbackRequestInfo info = new FeedbackRequestInfo();
        info.setContent(content);
        info.setType(type);
        info.setPhoneNum(contact);
        info.setLocalPathList(imagePaths);
        info.setFeedbackType(1);

        LoadingDialog.getInstance().show(appContext);
        LoadingDialog.getInstance().setMessage(R.string.dialog_loading);
        // The upload runs off the UI thread; the loading dialog stays up until submitFeedback's
        // network call returns.
        ThreadUtil.runOnSubThread(() -> submitFeedback(info, v));
    }

    /**
     * Runs on the background thread. The result of submit is not inspected; once it returns, the
     * dialog is dismissed and onFeedbackSent is posted to the UI thread.
     */
    private void submitFeedback(FeedbackRequestInfo info, View v) {
        FeedbackNetUtil.getInstance().submit(appContext, info);
        LoadingDialog.getInstance().dismiss();
        ThreadUtil.runOnUiThread(() -> onFeedbackSent(v));
    }

    private void onFeedbackSent(View v) {
        phoneEdit.setText("");
        contentEdit.setText("");
        ((LinearLayout) findViewById(R.id.noInput)).setVisibility(View.GONE);
        //隐藏输入法
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Opens the record list marked as coming from this form, then finishes this screen.
        Intent intent = new Intent(appContext, FeedbackRecordActivity.class);
        intent.putExtra("from", "feedback");
        startActivity(intent);
        finish();
    }

    private void onAddPicClick(ImageView imageViewPic, View v) {
        hideSoftInput(appContext, imageViewPic);
        // Picking is refused once maxPics pictures are attached.
        if (bitmaps.size() < maxPics) {
            pickImage(imageViewPic);
        }
    }

    private void onPreviewPic(int index, View v) {
        // index was captured when refreshPicList drew the cell; it stays valid because the row is
        // redrawn after every add or delete.
        FeedbackUtil.INSTANCE.showImagePopup(appContext, imagePaths.get(index));
    }

    private void onDeletePic(int index, View v) {
        // Both lists drop the same index to stay aligned; refreshPicList then rebuilds the cells,
        // so the captured indices are renumbered.
        bitmaps.remove(index);
        imagePaths.remove(index);
        refreshPicList();
        updateSubmitState();
    }

    public final void pickImage(ImageView imageViewPic) {
        Log.d(TAG, "getBitmap: ");
        ImagePicker.getInstance().selectImage(this, new ImagePicker.ImagePickCallback() {
            @Override
            public void onLoadFailed(String uri) {
                Log.d(TAG, "imageLoadFailed: ");
                ToastUtil.showToast(appContext, getResources().getString(R.string.custom_more_error));
            }

            @Override
            public void onLoadComplete(String path) {
                Log.d(TAG, "imageLoadComplete: path = " + path);
                // Decoded at about the cell's current size rather than full resolution, then
                // turned by the rotation ImagePicker reads for the file.
                Bitmap bitmap = ImagePicker.decodeSampledBitmap(path, imageViewPic.getWidth(), imageViewPic.getHeight());
                // A failed decode shows a toast and leaves both lists untouched.
                if (bitmap != null) {
                    //纠正图片的旋转角度
                    int degree = ImagePicker.getRotateDegree(path);
                    bitmap = ImagePicker.rotateBitmap(degree, bitmap);
                    Log.d(TAG, "imageLoadComplete: bitmap=" + bitmap);
                    bitmaps.add(bitmap);
                    imagePaths.add(path);
                    refreshPicList();
                    updateSubmitState();
                } else {
                    ToastUtil.showToast(appContext, appContext.getResources().getString(R.string.custom_more_error));
                }
            }
        }, false, true);
    }

    public final void hideSoftInput(Context context, View view) {
        // A null view or context makes this a no-op.
        if (view == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires after edits to either text field, since both register this watcher.
        updateSubmitState();
        final Editable tel = phoneEdit.getText();
        // The hint shows only for non-empty text that is not a valid 11-digit phone number, so a
        // valid QQ number still shows it.
        telHintView.setVisibility(!isValidPhone(tel.toString()) && !tel.toString().isEmpty() ? View.VISIBLE : View.GONE);
        int length = contentEdit.getText().toString().length();
        if (length == 0) {
            wordCountView.setVisibility(View.GONE);
        } else {
            wordCountView.setVisibility(View.VISIBLE);
            // The counter text is refreshed only up to 200 characters; past that it keeps the last
            // text shown. At exactly 200 the whole label turns red (0xffff0000 is opaque red).
            if (length <= 200) {
                String wordNum = String.format(getString(R.string.word_num), length);
                final SpannableString spannableString = new SpannableString(wordNum);
                final ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffff0000);
                if (length == 200) {
                    spannableString.setSpan(colorSpan, 0, wordNum.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                wordCountView.setText(spannableString);
            }
        }
    }

    public final void updateSubmitState() {
        Editable tel = phoneEdit.getText();
        // Enabled only with a valid phone number, at least 2 message characters and at least one
        // picture; a QQ number alone never enables it.
        boolean enable = !tel.toString().isEmpty() && contentEdit.getText().toString().length() >= 2
                && !bitmaps.isEmpty() && isValidPhone(tel.toString());
        submitButton.setEnabled(enable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, which makes the platform reject
        // later feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // appContext is this Activity, not the application, and it is used for views, dialogs and
        // startActivity.
        appContext = this;
        setContentView(R.layout.ly_feedback2);
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        initViews();
        configManager = AppConfigManager.getInstance();
        configManager.init(appContext);

        // 点击隐藏软键盘
        findViewById(R.id.noInput).setOnClickListener(v -> hideKeyboard(v));
        picLayout = findViewById(R.id.ll_upload_pic);
        picNumView = findViewById(R.id.tv_pic_num);
        telHintView = findViewById(R.id.tv_tel_hint);

        // Starts the counter at 0/4 and draws a single add cell, as no pictures exist yet.
        updatePicNum(0);
        refreshPicList();
        initTypeViews();

        bindBackButton();
    }

    public final void updatePicNum(int n) {
        // Example: two pictures give "2/4".
        String numText = String.valueOf(n) + "/" + String.valueOf(maxPics);
        picNumView.setText(numText);
    }

    public final void refreshPicList() {
        picLayout.removeAllViews();
        Log.d(TAG, "updateViewList: size=" + bitmaps.size());
        // One cell per picture plus an add cell, capped at maxPics: 0 pictures give 1 cell; 3 give
        // 4 cells with the last as add; 4 give min(5,4)=4 cells, all showing pictures.
        int len = Math.min(bitmaps.size() + 1, maxPics);
        //这里因为会有一个本地图片数量加上一个添加控件的显示，所以要加1
        for (int i = 0; i < len; i++) {
            // Inflated without a parent; the 80dp by 80dp params are supplied in addView.
            View picView = LayoutInflater.from(appContext).inflate(R.layout.item_feedback_upload_pic, null);
            ImageView imageViewPic = picView.findViewById(R.id.iv_upload_pic);
            ImageView imageViewAdd = picView.findViewById(R.id.iv_add);
            TextView textViewAddHint = picView.findViewById(R.id.iv_upload_text);
            ImageView imageViewDelete = picView.findViewById(R.id.iv_upload_pic_del);

            // Only the last cell is the add cell, and there is none when the row is full.
            boolean showAdd = i == len - 1 && bitmaps.size() != maxPics;
            imageViewAdd.setVisibility(showAdd ? View.VISIBLE : View.GONE);
            textViewAddHint.setVisibility(showAdd ? View.VISIBLE : View.GONE);
            if (showAdd) {
                imageViewDelete.setVisibility(View.GONE);
                imageViewPic.setOnClickListener(v -> onAddPicClick(imageViewPic, v));
            } else {
                imageViewDelete.setVisibility(View.VISIBLE);
                imageViewPic.setImageBitmap(bitmaps.get(i));
                int index = i;
                imageViewPic.setOnClickListener(v -> onPreviewPic(index, v));
                imageViewDelete.setOnClickListener(v -> onDeletePic(index, v));
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    DensityUtil.dp2px(appContext, 80),
                    DensityUtil.dp2px(appContext, 80)
            );
            picLayout.addView(picView, layoutParams);
            // Runs inside the loop; len is at least 1, so the counter is always refreshed.
            updatePicNum(bitmaps.size());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 隐藏软键盘
     *
     * @param view v
     */
    private void hideKeyboard(View view) {
        //隐藏输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press that reaches the activity itself rather than a child view hides the keyboard;
        // the null check guards the use of submitButton's window token.
        if ((MotionEvent.ACTION_MASK & event.getAction()) == MotionEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (submitButton != null) {
                imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
            }
        }
        return super.onTouchEvent(event);
    }

    @NonNull
    @Override
    public String getActivityName() {
        return "问题反馈";
    }

    /**
     * Inner class holding one category. type is the label shown on the button, tag is parsed into
     * the outer type, and isCheck is set only by initTypeViews, for the first entry.
     */
    public class TypeBean {
        public String type;
        public String tag;
        public boolean isCheck;

        public TypeBean(String type, String tag) {
            this.type = type;
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "TypeBean{" +
                    "type='" + type + '\'' +
                    ", tag='" + tag + '\'' +
                    ", isCheck=" + isCheck +
                    '}';
        }
    }
}
