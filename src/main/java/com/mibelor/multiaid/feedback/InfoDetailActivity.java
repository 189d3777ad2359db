/*
 * Shows a message whose title, content and tail text arrive as intent extras, hiding each of the
 * three views whose text is empty. onCreate inflates the layout and fills it. It then reads the
 * notification and index extras and reports the push as opened to GameUtil when index is positive.
 * Clicks with tag 1 close the screen and tag 2 opens feedback. finishSelf also starts MainActivity
 * when the screen was opened by a main-type push.
 */
package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.ui.MainActivity;
import com.galtenor.kxqp.util.ResUtil;

import push.PushConstants;

public class InfoDetailActivity extends BaseActivity implements View.OnClickListener{
    public View rootView;
    public Context context;
    public ImageView backButton;
    public TextView messageTitleView;
    public TextView messageContentView;
    public TextView messageTailView;
    public View feedButton;
    public String notificationType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        BiReport.builder()
                .putKey("da_activity", getActivityName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        rootView = ResUtil.inflate(context, R.layout.activity_info_detail);
        setContentView(rootView);
        // Views are looked up and filled only when inflation returned a layout. notificationType
        // is read afterwards; showMessage does not use it.
        if(rootView!=null){
            initViews();
            showMessage();
        }

        notificationType = getIntent().getStringExtra("notification");
        int messageType = getIntent().getIntExtra("index", 0);
        Log.d("InfoDetailActivity", "notification = " + notificationType + ", index = " + messageType);
        // The default index of 0 means nothing is reported. Only the message and notice types are
        // reported, each with its own type constant.
        if (TextUtils.equals(notificationType, PushConstants.PUSH_TYPE_MESSAGE) && messageType > 0) {
            GameUtil.onPushNotificationOpened(context, PushConstants.PUSH_TYPE_MESSAGE, messageType);
        } else if (TextUtils.equals(notificationType, PushConstants.PUSH_TYPE_NOTICE) && messageType > 0) {
            GameUtil.onPushNotificationOpened(context, PushConstants.PUSH_TYPE_NOTICE, messageType);
        }
    }

    public final void initViews(){
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        // onClick expects tag 1 on the back button and tag 2 on the feedback button, matching the
        // numbers passed to findWithTag.
        backButton = (ImageView) viewFinder.findWithTag(rootView,R.id.iv_back,1);
        backButton.setOnClickListener(this);

        TextView title = findViewById(R.id.title);
        if (FeatureSwitch.isLightTitleStyle() || FeatureSwitch.isWhiteTitleStyle() || FeatureSwitch.isPlainTitleStyle()) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
            title.setTextColor(getResources().getColor(R.color.color_333333));
        }

        feedButton = (View) viewFinder.findWithTag(rootView,R.id.iv_go_feed,2);
        feedButton.setOnClickListener(this);

        messageTitleView = findViewById(R.id.tv_message_title);
        messageContentView = findViewById(R.id.tv_message_content);
        messageTailView = findViewById(R.id.tv_message_tail);
    }

    @Override
    public void onBackPressed() {
        finishSelf();
    }

    /**
     * 点击事件响应
     */
    @Override
    public void onClick(View view) {
        // Tag 1 closes the screen the same way as back. Tag 2 starts the screen that handles the
        // show_feedback action, limited to this app's package.
        int tag = Integer.parseInt(view.getTag().toString());
        switch (tag){
            case 1:
                finishSelf();
                break;
            case 2:
                Intent intent = new Intent("show_feedback");
                intent.setPackage(getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
        }
    }

    /**
     * 展示消息
     */
    public final void showMessage() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("message_title");
        String content = intent.getStringExtra("message_content");
        String tail = intent.getStringExtra("message_tail");

        // Each text view is shown only when its extra is non-empty; a missing extra collapses that
        // row with GONE.
        if(messageTitleView!=null){
            if(!TextUtils.isEmpty(title)){
                messageTitleView.setText(title);
                messageTitleView.setVisibility(View.VISIBLE);
            }else{
                messageTitleView.setVisibility(View.GONE);
            }
        }

        if(messageContentView!=null){
            if(!TextUtils.isEmpty(content)){
                messageContentView.setText(content);
                messageContentView.setVisibility(View.VISIBLE);
            }else{
                messageContentView.setVisibility(View.GONE);
            }
        }

        if(messageTailView!=null){
            if(!TextUtils.isEmpty(tail)){
                messageTailView.setVisibility(View.VISIBLE);
                messageTailView.setText(tail);
            }else{
                messageTailView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 结束界面
     */
    public final void finishSelf(){
        finish();
        Log.d("InfoDetailActivity", "finishSelf: ");
        // Only for the main push type, MainActivity is started after finish, so closing this
        // screen leads to the main screen.
        if (TextUtils.equals(notificationType, PushConstants.PUSH_TYPE_MAIN)) {
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
        }
        this.overridePendingTransition(0, R.anim.slide_right_out);
    }

    @NonNull
    @Override
    public String getActivityName() {
        // A fixed name, reported in the onCreate analytics event in place of the class name.
        return "Push消息通知";
    }
}
