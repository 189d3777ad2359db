package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.multiaid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal information the app keeps about the logged-in user (review or download, by the
 * title it is opened with), read from the user preferences.
 */
public class PersonalInfoUser extends BaseActivity {

    public static void startActivity(Context context, String title) {
        context.startActivity(new Intent(context, PersonalInfoUser.class).putExtra("title", title));
    }

    @NonNull
    @Override
    public String getActivityName() {
        String title = getIntent().getStringExtra("title");
        return title == null ? "个人信息" : title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("USERINFO", MODE_PRIVATE);
        SpAesUtil spAes = SpAesUtil.getInstance();
        List<String> rows = new ArrayList<>();
        rows.add(getActivityName());
        rows.add(getString(R.string.personal_info_account) + "  " + spAes.getString(prefs, "USER_NAME"));
        rows.add(getString(R.string.personal_info_nickname) + "  " + spAes.getString(prefs, CommonData.USER_NICKNAME));
        rows.add(getString(R.string.personal_info_phone) + "  " + spAes.getString(prefs, CommonData.USER_PHONENUMBER));
        rows.add(getString(R.string.personal_info_email) + "  " + spAes.getString(prefs, CommonData.USER_EMAIL));
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(listView);
    }
}
