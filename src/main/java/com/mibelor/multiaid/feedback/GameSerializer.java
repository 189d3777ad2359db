package com.mibelor.multiaid.feedback;

import com.mibelor.multiaid.AppInfo2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An added app as the add broadcast carries it: JSON with its package and name.
 */
public class GameSerializer {

    public static String serialize(AppInfo2 game) throws JSONException {
        return new JSONObject().put("pkg", game.packageName).put("name", game.name).toString();
    }
}
