package com.mibelor.multiaid.platforms;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.AddGameFragment;
import com.mibelor.multiaid.feedback.BaseFragmentActivity;
import com.mibelor.multiaid.feedback.GameCache;

/**
 * The add screen's search: the same list of apps, narrowed to those whose name holds the typed
 * text. An app added here leads back to the main screen.
 */
public class FindActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                GameCache.search(s.toString());
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, new AddGameFragment())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameCache.search("");
    }

    @Override
    public String getActivityName() {
        return "搜索界面";
    }
}
