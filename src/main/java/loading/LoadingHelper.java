package loading;

import android.content.Context;

import com.mibelor.multiaid.feedback.LoadingDialog;

/**
 * 支付过程中的全局加载框
 */
public class LoadingHelper {

    public static void setLoading(Context context, boolean loading) {
        if (loading) {
            LoadingDialog.getInstance().show(context);
        } else {
            LoadingDialog.getInstance().dismiss();
        }
    }
}
