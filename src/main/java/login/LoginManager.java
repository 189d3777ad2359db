package login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.app.cloud.data.CloudAppInfo;
import com.mibelor.multiaid.banner.VipPayActivity;
import com.mibelor.multiaid.feedback.CommentWebActivity;
import com.mibelor.multiaid.feedback.LoginActivity;
import com.mibelor.multiaid.feedback.SpAesUtil;

import org.json.JSONObject;

/**
 * The cloud part's way to the app's account: the login state and user id, the login screen, the
 * purchase screen for a clone slot and the in-app web page.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public boolean isLogin(Context context) {
        return context != null && SpAesUtil.getInstance().isLoggedIn(context);
    }

    public String getUserId(Context context) {
        return isLogin(context) ? SpAesUtil.getInstance().getRid(context) : "";
    }

    public void login(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    public static void startOrder(Activity activity, CloudAppInfo appInfo) {
        activity.startActivity(new Intent(activity, VipPayActivity.class).putExtra("from", "cloud").putExtra("uid", appInfo.getUid()));
    }

    public void openWeb(Activity activity, JSONObject data) {
        activity.startActivity(new Intent(activity, CommentWebActivity.class).putExtra("click_url", data.optString("click_url")));
    }
}
