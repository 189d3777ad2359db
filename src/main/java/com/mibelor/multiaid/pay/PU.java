package com.mibelor.multiaid.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.mibelor.multiaid.feedback.ProductInfo;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.multiaid.common.SpM;
import com.galtenor.kxqp.util.DialogUtil;
import com.mibelor.multiaid.util.enc.AES;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Pay utility.
 */
public class PU {
    /**
     * A standard Java signature algorithm name: RSA applied to a SHA-256 digest.
     */
    public static String signAlgorithm = "SHA256WithRSA";
    /**
     * All fields below are process-wide static state with no persistence here, so their values
     * last only as long as the process.
     */
    public static int payType;
    public static long payStartTime;
    public static boolean paying;
    public static SharedPreferences preferences;
    /**
     * Holds 62 characters in fixed order: indices 0–9 are digits, 10–35 lowercase letters, 36–61
     * uppercase letters.
     */
    public static char[] charTable = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    public static long lastCheckTime = 0L;
    public static boolean isChecking = false;
    /**
     * orderId starts as an empty string but payResult starts as null, so readers must handle both
     * forms of "no value".
     */
    public static String orderId = "";
    public static String payResult = null;
    public static boolean firstLoad = true;
    public static boolean needRefresh = true;
    public static int retryCount = 0;
    public static boolean hasOrder = false;

    /**
     * Every method in this class is native. Only the signatures are visible from Java, so
     * parameter types and order must stay exactly as declared.
     */
    public static native String A(String text);

    public static native String B(Context context);

    public static native String C(Context context);

    public static native View D(Context context, ProductInfo product, boolean flag);

    public static native String E(Context context, ProductInfo product);

    public static native String F(String text);

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    public static native String H(Context context);

    public static native String I(Context context);

    public static native String J(Context context);

    public static native Spanned K(Context context, int resId, String text);

    public static native String L(Context context);

    public static native String M(Context context);

    public static native String N(String text);

    public static native List<ProductInfo> O(String text);

    public static native List<ProductInfo> P(String first, String second);

    public static native void Q(ProductInfo product, Context context);

    public static native boolean R(String text);

    public static native void S(Dialog dialog, String first, String second, TextView textView, View view);

    public static native void T(Dialog dialog, String first, String second, TextView textView, DialogUtil.Callback callback, View view);

    public static native void U(Context context, String text);

    public static native void V(Context context, String text);

    public static native void W(Context context, String text);

    public static native void X(Context context);

    public static native void Y(int value);

    public static native void Z();

    public static native void a(Dialog dialog, String first, String second, TextView textView, DialogUtil.Callback callback, View view);

    public static native void a0(Context context, boolean flag);

    public static native void b(Dialog dialog, String first, String second, TextView textView, View view);

    public static native void b0(String text);

    public static native void c(String text);

    public static native void c0(Context context, ProductInfo product, DialogUtil.Callback callback);

    public static native boolean d(Context context);

    public static native void d0(Context context);

    public static native boolean e(Context context, String text);

    public static native void e0(Context context);

    public static native void f(Context context, ProductInfo product, View view);

    public static native void f0(Context context, boolean flag);

    public static native boolean g(Context context);

    public static native void g0(Context context, String text);

    public static native boolean h(Context context, boolean flag);

    public static native boolean h0(String first, String second, String third, String fourth);

    public static native boolean i(Context context, boolean first, boolean second);

    public static native boolean i0(Context context);

    public static native int j(Context context);

    public static native boolean k(Context context);

    /** Whether the one free trial runs (its end, in seconds, kept under alipay/free_one_trial_endTime). */
    public static boolean isFreeTrial(Context context) {
        return SpM.getLong(context, "alipay", "free_one_trial_endTime", 0L) * 1000L > System.currentTimeMillis();
    }

    public static native int l(Context context, ProductInfo product);

    public static native boolean m(Context context);

    public static native boolean n(ProductInfo product);

    /**
     * Still callable but marked deprecated, so any call compiles with a warning.
     */
    @Deprecated
    public static native boolean o(Context context);

    public static native boolean p(Context context);

    public static native boolean q(Context context);

    public static native boolean r(Context context, boolean flag);

    public static native void s();

    public static native void t(Context context);

    public static native void u(String text);

    /**
     * Protocol AES with the app's key; null when the text is not its cipher text.
     */
    public static String decrypt(String text, String charset) {
        return AES.decrypt(text, CommonData.AESKey, charset);
    }

    public static String decrypt(String text, String key, String charset) {
        return AES.decrypt(text, key, charset);
    }

    public static String encrypt(String text, String key) {
        return AES.encrypt(text, key);
    }

    public static native String y(String text);

    public static native String z(String first, String second);
}
