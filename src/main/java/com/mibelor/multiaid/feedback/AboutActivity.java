/*
 * Builds the About screen: it inflates the layout, shows the version, turns the protocol text into
 * three tappable links and shows the QQ group number from preferences. Taps go to feedback,
 * rating, group join and hidden handlers. The top bar, logo, version and app name share the
 * clickTimes array, so three quick taps within one second trigger an extra action, and taps spread
 * across these views count together. A long press on the grade entry dumps app data. The app-name
 * gesture opens a dialog that writes or deletes an AB test group file on external storage from an
 * IO thread, posting results back through the main-thread handler. Both back paths finish the
 * screen and record that About was seen.
 */
package com.mibelor.multiaid.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.banner.AppDataDumper;
import com.mibelor.multiaid.uuu.ATFU;
import com.mibelor.multiaid.uuu.info.DAI;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ViewFinder;
import com.galtenor.kxqp.util.ProtocolSpanUtil;
import com.galtenor.kxqp.util.ResUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * 关于界面
 */
public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {
    public Context context;
    public TextView appNameView ;
    public TextView helpFeedbackView;
    public TextView gradeView;
    public ImageView logoView;
    /**
     * Holds the times of the last three taps, oldest first, shared by the top, logo, version and
     * app-name handlers. It starts as zeros, so no gesture can fire until three real taps are
     * recorded.
     */
    public long[] clickTimes = new long[3];
    /**
     * Bound to the main looper, so the delayed keyboard call and the results of the IO task in
     * handleAbChange run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ViewBinder binder;
    public SharedPreferences prefs;
    public AppDataDumper dataManager;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the system back handling, so the seen flag is written on this path as well as
        // on the back button.
        exitAbout();
    }

    @Override
    @NonNull
    public String getActivityName() {
        return "关于";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, which is why this comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        dataManager = new AppDataDumper(this,this);
        binder = new HelpFeedbackBinder();
        BiReport.builder()
            .putKey("da_activity", getActivityName())
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event");
        View view = ResUtil.inflateLayout(context, R.layout.lyl_about_new);
        // The version, links, logo and app-name handlers are set up only when inflation returned a
        // view.
        if (null != view) {
            setContentView(view);
            binder.bind(view);
            ImageButton back = findViewById(R.id.iv_back);
            back.setImageResource(R.drawable.button_back);
            back.setOnClickListener((v) -> onBackClick(v));
            TextView tv_version = findViewById(R.id.tv_version);
            try {
                // Any failure reading the version name is swallowed, leaving the version text and
                // its tap handler unset.
                String appName = GameUtil.getVersionName(context, context.getPackageName());
                String version = "V " + appName;
                tv_version.setText(version);
                tv_version.setOnClickListener((v) -> {
                    onVersionClick(v);
                });
            } catch (Exception ignored) {
            }
            TextView tv_privacy_protocol = findViewById(R.id.privacy_protocol);
            String privacyProtocolTips = getString(R.string.privacy_protocol);
            SpannableString ss = new SpannableString(privacyProtocolTips);
            int blueTextColor = getResources().getColor(R.color.button_bg_nomal);
            ClickableSpan privacyClickSpan = ProtocolSpanUtil.createPrivacySpan(context, false, blueTextColor);
            ClickableSpan userProtocolClickSpan = ProtocolSpanUtil.createUserProtocolSpan(context, blueTextColor);
            ClickableSpan childrenPrivacyClickSpan = ProtocolSpanUtil.createChildrenPrivacySpan(context, false, blueTextColor);
            // The spans rely on the privacy string containing full-width parentheses and two 《》
            // pairs, located here by index.
            int linkStrIndex1Start = privacyProtocolTips.indexOf("《");
            int linkStrIndex1End = privacyProtocolTips.indexOf("》");
            // The user protocol link covers only the text inside the first parentheses. Its start
            // is one past the opening mark and its exclusive end is at the closing mark. The 《》
            // links include both brackets because their end is the index plus one.
            ss.setSpan(userProtocolClickSpan, privacyProtocolTips.indexOf("（") + 1, privacyProtocolTips.indexOf("）"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(privacyClickSpan, linkStrIndex1Start, linkStrIndex1End + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // lastIndexOf picks the final 《》 pair. With only one pair in the string, this span
            // would cover the same range as the privacy span.
            int linkStrIndex2Start = privacyProtocolTips.lastIndexOf("《");
            int linkStrIndex2End = privacyProtocolTips.lastIndexOf("》");
            ss.setSpan(childrenPrivacyClickSpan, linkStrIndex2Start, linkStrIndex2End + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the ClickableSpan taps are not delivered.
            tv_privacy_protocol.setMovementMethod(LinkMovementMethod.getInstance());
            tv_privacy_protocol.setText(ss);
            LinearLayout layout = findViewById(R.id.ll_company);
            layout.setVisibility(View.GONE);
            TextView tv_app_record_number = findViewById(R.id.app_record_number);
            tv_app_record_number.setText(ATFU.getRecordNumberText(context));
            tv_app_record_number.setMovementMethod(LinkMovementMethod.getInstance());
            logoView = findViewById(R.id.iv_logo);
            if (logoView != null) {
                logoView.setOnClickListener((v) -> onLogoClick(v));
            }
            appNameView = findViewById(R.id.tv_app_name);
            if (appNameView != null) {
                appNameView.setOnClickListener((v) -> onAppNameClick(v));
            }
        }
        helpFeedbackView = findViewById(R.id.textView_help_feedback);
        // Tags 1 and 2 are set, but onClick dispatches on view ids, not on these tags.
        helpFeedbackView.setTag(1);
        helpFeedbackView.setOnClickListener(this);

        gradeView = findViewById(R.id.textView_grade);
        gradeView.setTag(2);
        gradeView.setOnClickListener(this);
        // The long press returns true, which consumes the event so the normal click that opens
        // rating does not also fire.
        gradeView.setOnLongClickListener((v) -> onGradeLongClick(v));
        TextView companyText = findViewById(R.id.tv_company);
        int subCh = DAI.getApkSubCh(context);
        int mainCh = DAI.getApkMainCh(context);
        // The company text is hidden only for this exact pair of main and sub channel values.
        if (mainCh == 18022 && subCh == 52) {
            companyText.setVisibility(View.GONE);
        }
        View top = findViewById(R.id.top);
        if (top != null) {
            top.setOnClickListener((v) -> onTopClick(v));
        }
        prefs = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        String defQQ = context.getString(R.string.qq_group);
        // Both an absent and an empty stored value fall back to the resource default.
        String qq = prefs.getString("qg", defQQ);
        if (TextUtils.isEmpty(qq)) {
            qq = defQQ;
        }
        TextView qqNo = findViewById(R.id.qq_group);
        String qqGroup = context.getString(R.string.qq_group_text) + " " + qq;
        qqNo.setText(qqGroup);
        findViewById(R.id.ll_contact_us).setOnClickListener(this);
    }

    private void onTopClick(View v) {
        // Shifts the window left by one and appends the current time. For taps at 0, 400 and 900
        // ms the array is [0, 400, 900], and 900 - 0 < 1000 fires the action; a third tap at 1200
        // ms would not.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        if (System.currentTimeMillis() - clickTimes[0] < 1000) {
            // Resetting to zeros means a fourth quick tap cannot fire again at once. The other
            // three handlers do not reset: taps at 0, 400, 900 and 1000 fire on the third tap and
            // again on the fourth, since 1000 - 400 < 1000.
            clickTimes = new long[3];
            ATFU.handleTopEasterEgg(this);
        }
    }

    private boolean onGradeLongClick(View v) {
        // Shows a toast, then runs the dump in AppDataDumper.
        clearAppData();
        return true;
    }

    private void onAppNameClick(View v) {
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        if (System.currentTimeMillis() - clickTimes[0] < 1000) {
            showAbDialog();
        }
    }

    private void onLogoClick(View v) {
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        if (System.currentTimeMillis() - clickTimes[0] < 1000) {
            ATFU.handleLogoEasterEgg(AboutActivity.this);
        }
    }

    private void onVersionClick(View v) {
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        if (System.currentTimeMillis() - clickTimes[0] < 1000) {
            ATFU.handleVersionEasterEgg(context);
        }
    }

    private void onBackClick(View view) {
        // The activity is finished first, then the keyboard is hidden using the back button's
        // window token.
        exitAbout();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public final void clearAppData() {
        Toast.makeText(AboutActivity.this, ResUtil.getString(AboutActivity.this, R.string.app_data_dumping), Toast.LENGTH_SHORT).show();
        dataManager.dump();
    }

    public final void exitAbout() {
        finish();
        markAboutSeen();
    }

    /**
     * 点击完成之后，隐藏关于小红点
     */
    public final void markAboutSeen() {
        // Sets the seen flag and copies the stored mVerName into seeVn, tying the seen state to
        // the version name known at that moment, or an empty string if none is stored.
        SpConfig.getInstance(context).putBoolean("isSeeAbout", true);
        Log.d("AboutActivity", "handleUpdateRed isSeeAbout : true ");
        SpConfig.getInstance(context).putString("seeVn", SpConfig.getInstance(context).getString("mVerName", ""));
    }

    public final void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d("AboutActivity", "imm = " + imm);
        // getSystemService may return null, so the keyboard is hidden only when a manager exists.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public final void showAbDialog() {
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(R.layout.dialog_edit_nickname);
        EditText et = dialog.findViewById(R.id.et_nickname);
        et.setHint("例如：A");
        TextView title = dialog.findViewById(R.id.tv_title);
        title.setText("AB测试分组");
        // The 200 ms delay lets the dialog show before the field takes focus and the soft keyboard
        // is requested.
        handler.postDelayed(() -> showKeyboard(et), 200L);
        ImageView clearView = dialog.findViewById(R.id.iv_clear);
        // The clear icon starts hidden for empty text, and the text watcher below keeps it in step
        // after each edit.
        clearView.setVisibility(TextUtils.isEmpty(et.getText().toString()) ? View.GONE : View.VISIBLE);
        clearView.setOnClickListener((v) -> clearText(et, v));
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                TextView okView = dialog.findViewById(R.id.tv_ok);
                // OK is drawn in the cancel color while the field is empty. The OK handler still
                // runs on empty input and treats it as a request to clear.
                okView.setTextColor(ResUtil.getColor(context, TextUtils.isEmpty(s) ? R.color.button_cancel : R.color.button_ok));
                clearView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        et.setOnEditorActionListener((v, actionId, event) -> onEditorAction(et, dialog, v, actionId, event));
        TextView cancelView = dialog.findViewById(R.id.tv_cancle);
        cancelView.setOnClickListener((v) -> onCancelClick(et, dialog, v));
        TextView okView = dialog.findViewById(R.id.tv_ok);
        okView.setOnClickListener((v) -> onConfirmClick(et, dialog, v));
        // The dialog is shown only when it is not already up and the activity is not finishing.
        if (!dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public static void clearText(EditText et, View v) {
        et.setText("");
    }

    private void onConfirmClick(EditText et, Dialog dialog, View v) {
        handleAbChange(et, dialog);
    }

    private boolean onEditorAction(EditText et, Dialog dialog, TextView v, int actionId, KeyEvent event) {
        // Editor action id 2 submits the same way as the OK button. Other actions return false so
        // the default handling goes on.
        if (actionId == 2) {
            handleAbChange(et, dialog);
            return true;
        }
        return false;
    }

    private void onCancelClick(EditText et, Dialog dialog, View v) {
        // Cancel only resets the field, hides the keyboard and dismisses the dialog; the config
        // file is not touched.
        et.setText("");
        et.setSelection(0);
        hideKeyboard(v);
        dialog.dismiss();
    }

    public final void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            v.requestFocus();
            imm.showSoftInput(v, 0);
        }
    }

    public final void handleAbChange(EditText et, Dialog d) {
        Log.d("AboutActivity", "handleChangeAbResult: " + et);
        // When external storage is not mounted nothing happens and the dialog stays open.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (null != et) {
                // For package name p the file is <external storage>/.p/.test.cfg.
                String cfgPath = Environment.getExternalStorageDirectory().toString() + "/." + context.getPackageName() + "/";
                File cfgFile = new File(cfgPath + ".test.cfg");
                Log.d("AboutActivity", "handleChangeAbResult: " + cfgFile.exists() + ", " + cfgFile.getAbsolutePath());
                // The text is read and trimmed here on the UI thread, so the IO task works on a
                // fixed string. Whitespace-only input counts as empty.
                String name = et.getText().toString().trim();
                Log.d("AboutActivity", "handleChangeAbResult: " + name);
                ThreadUtil.runOnIoThread(new Runnable() {
                    @Override
                    public void run() {
                        // Empty input means clear: delete the file if it exists.
                        if (TextUtils.isEmpty(name)) {
                            if (cfgFile != null && cfgFile.exists()) {
                                if (cfgFile != null && cfgFile.exists()) {
                                    // A failed delete posts nothing, so the dialog stays open with
                                    // no message.
                                    if (cfgFile.delete()) {
                                        handler.post(() -> {
                                            onCleared(d);
                                        });
                                    }
                                }
                            } else {
                                // With no file present, the same cleared message is shown and the
                                // dialog closes.
                                handler.post(() -> {
                                    onNothingToClear(d);
                                });
                            }
                        } else if (cfgFile != null) {
                            // An existing file is deleted and recreated, so the new name replaces
                            // the old content rather than being appended.
                            if (cfgFile.exists()) {
                                cfgFile.delete();
                            }
                            if (!cfgFile.getParentFile().exists()) {
                                cfgFile.getParentFile().mkdirs();
                            }
                            try {
                                cfgFile.createNewFile();
                                // Writes the name as UTF-8 with no trailing newline.
                                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(cfgFile), "UTF-8");
                                BufferedWriter bufferedWriter = new BufferedWriter(writer);
                                Log.d("AboutActivity", "onClick: changeInfo = " + name);
                                bufferedWriter.write(name);
                                bufferedWriter.flush();
                                bufferedWriter.close();
                                handler.post(() -> {
                                    onUpdated(d);
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // On failure only a toast is posted and the dialog stays open.
                                handler.post(() -> ToastUtil.show(context, "更新AB测试分组数据失败"));
                            }
                        }
                    }

                    private void onNothingToClear(Dialog d) {
                        ToastUtil.show(context, "已清空AB测试分组数据");
                        if (d != null) {
                            d.dismiss();
                        }
                    }

                    private void onUpdated(Dialog d) {
                        ToastUtil.show(context, "已更新AB测试分组数据，请清除数据后查看");
                        if (d != null) {
                            d.dismiss();
                        }
                    }

                    private void onCleared(Dialog d) {
                        ToastUtil.show(context, "已清空AB测试分组数据");
                        if (d != null) {
                            d.dismiss();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tracking flag is true between onResume and onStop and false after.
        GameUtil.setTrackingFlag(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        GameUtil.setTrackingFlag(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_contact_us) {
            // An absent or empty stored key falls back to the resource key.
            String qGroup = prefs.getString("qgk", null);
            if (qGroup == null || qGroup.length() == 0) {
                qGroup = getResources().getString(R.string.qq_group_key);
            }
            GameUtil.joinQQGroup(context, qGroup);
        } else if (id == R.id.textView_grade) {
            // Event 105 with priKey1 1. The grade entry sets int key 5 and help/feedback sets int
            // key 4, and upload sends the event on a worker thread.
            StatisticBeanBuilder.obtain()
                .createBean()
                .withId(105)
                .withPriKey1(1)
                .enableIntKey5()
                .upload(context);
            RatingHelper.showRating(context);
        } else if (id == R.id.textView_help_feedback) {
            StatisticBeanBuilder.obtain()
                .createBean()
                .withId(105)
                .withPriKey1(1)
                .enableIntKey4()
                .upload(context);
            Intent intent = new Intent();
            intent.setClass(context, FeedbackActivity3.class);
            intent.setPackage(getPackageName());
            // Opens the feedback screen in this app's package with a new-task flag and a
            // slide-left transition.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    /**
     * Lets onCreate attach extra view lookups to the inflated root through bind.
     */
    public abstract class ViewBinder {
        public abstract void bind(View view);
    }

    public class HelpFeedbackBinder extends ViewBinder {
        @Override
        public void bind(View view) {
            // Looks up rl_help_feedback within the given root. The returned view is not stored.
            ViewFinder.findViewById(R.id.rl_help_feedback, view);
        }
    }
}
