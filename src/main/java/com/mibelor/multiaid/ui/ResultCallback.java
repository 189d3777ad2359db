package com.mibelor.multiaid.ui;

import com.mibelor.multiaid.feedback.AppInfo;
import com.mibelor.multiaid.feedback.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTP result handler. onFailed and onSuccess each receive a single string.
 * MainFragment's request for the home grid's promotion ("activity") icons: the list it gets
 * shows in the grid; a failed request leaves the grid as it is.
 */
public class ResultCallback implements HttpClient.HttpCallback {
    public final MainFragment fragment;

    public ResultCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailed(String e) {
    }

    @Override
    public void onSuccess(String s) {
        List<AppInfo> list = new ArrayList<>();
        try {
            JSONArray items = new JSONObject(s).getJSONArray("data");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                AppInfo app = new AppInfo(fragment.getContext(), item.optString("package"), item.optString("name"), null,
                        item.optString("icon"), item.optString("url"), "0", item.optString("type"), item.optString("id"), item.optLong("size"));
                app.setSubType(item.optString("sub_type"));
                app.setCornerTag(item.optInt("corner"));
                app.setDeletable(item.optBoolean("deletable"));
                list.add(app);
            }
        } catch (JSONException e) {
            return;
        }
        fragment.adapter.setAppList(list);
        fragment.adapter.showActivityIcons = !list.isEmpty();
        fragment.adapter.notifyDataSetChanged();
    }
}
