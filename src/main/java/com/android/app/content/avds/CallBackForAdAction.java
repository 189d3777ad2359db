package com.android.app.content.avds;

import java.util.Map;

/**
 * What an ad reports while it shows: closed, an action with its data, "remember my choice".
 */
public interface CallBackForAdAction {
    void onAdDismiss(int type);

    void onHandle(int code, Map<String, Object> map);

    void onRemember();
}
