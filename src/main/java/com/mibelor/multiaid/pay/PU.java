/*
 * Gathers the pay-related static helpers. Membership and trial checks are built on VipStateChecker
 * and on trial end times kept in the "alipay" preferences. Alongside them are date and price
 * formatting, Gson parsing of order lists, RSA signature checks and AES wrappers. Two server
 * calls, the coupon claim and the cycle-pay cancel rules, hand their replies to CouponCallback and
 * CyclePayRulesCallback. Many status methods are thin aliases of isVip or isFreeTrialActive, so
 * changing either of those changes every alias.
 */
package com.mibelor.multiaid.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.CommonDialog;
import com.mibelor.multiaid.feedback.HttpClient;
import com.mibelor.multiaid.feedback.OrderItem;
import com.mibelor.multiaid.feedback.RequestParamBuilder;
import com.mibelor.multiaid.feedback.SpAesUtil;
import com.mibelor.multiaid.feedback.VipStateChecker;
import com.mibelor.multiaid.util.enc.AES;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.CyclePayUtil;
import com.galtenor.kxqp.util.DialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import abtest.AbTestUtil;
import network.NetworkUtil;

/**
 * Pay utility.
 */
public class PU {
    /**
     * verifySign reads this on every call; because the field is public and not final, reassigning
     * it changes the algorithm for all later checks.
     */
    public static String signAlgorithm = "SHA256WithRSA";
    public static int payType;
    public static long payStartTime;
    public static boolean paying;
    public static SharedPreferences preferences;
    public static char[] charTable = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    public static long lastCheckTime = 0L;
    public static boolean isChecking = false;
    public static String orderId = "";
    public static String payResult = null;
    public static boolean firstLoad = true;
    public static boolean needRefresh = true;
    public static int retryCount = 0;
    public static boolean hasOrder = false;

    /**
     * Written only by setPayFrom; setPayScene writes payScene the same way.
     */
    public static String payFrom = "";
    public static int payScene;

    /*
     * The methods that the app calls have Java bodies under the names their callers use; the
     * others stay native, so their parameter types and order must stay exactly as declared.
     */

    /**
     * 会员到期时间（秒）格式化为日期，例如 "1767225600" 得到 "2026-01-01"（按本机时区）；空值或非数字得到 ""
     */
    public static String formatTime(String seconds) {
        // The seconds are multiplied by 1000 because Date takes milliseconds. A null argument
        // throws inside the try and also yields "".
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(seconds.trim()) * 1000L));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 上次从服务器取到的套餐列表（已解密的 JSON），VipPriceManager 写入
     */
    public static String getCachedVipPrice(Context context) {
        // Returns "" when the v_p_temp preference file has no vip_price entry.
        return SpM.getString(context, "v_p_temp", "vip_price", "");
    }

    public static String getAid(Context context) {
        return NetworkUtil.getAid(context);
    }

    public static native View D(Context context, OrderItem product, boolean flag);

    /**
     * 连续包月每期的扣款金额
     */
    public static String getCyclePayPrice(Context context, OrderItem product) {
        // The English locale keeps the decimal separator a dot: "15" gives "15.00" and "9.9" gives
        // "9.90". A non-numeric or null price throws to the caller, because nothing here catches
        // it.
        return String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(product.getPrice()));
    }

    /**
     * 套餐类型的名称，用于统计
     */
    public static String getVipTypeName(String orderType) {
        // A null type is mapped to "" before the switch, because switching on a null String would
        // throw; unknown codes also give "".
        switch (orderType == null ? "" : orderType) {
            case "102":
                return "会员";
            case "103":
                return "免广告会员";
            case "104":
                return "多开会员";
            case "107":
                return "连续包月会员";
            default:
                return "";
        }
    }

    /**
     * 时间（毫秒）格式化为 "yyyy-MM-dd HH:mm:ss"
     */
    public static String formatTime(long millis) {
        // Uses the device's default time zone. The locale only fixes the formatting symbols.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    public static native String H(Context context);

    public static native String I(Context context);

    public static native String J(Context context);

    public static native Spanned K(Context context, int resId, String text);

    public static native String L(Context context);

    public static native String M(Context context);

    public static native String N(String text);

    /**
     * 解析服务器下发的套餐列表，格式不对时返回 null
     */
    public static List<OrderItem> parseOrderList(String json) {
        try {
            // The anonymous TypeToken subclass keeps the generic type List<OrderItem> at runtime.
            // Gson returns null for a null or empty string, so callers get null both for malformed
            // JSON and for no JSON.
            return new Gson().fromJson(json, new TypeToken<List<OrderItem>>() {
            }.getType());
        } catch (Exception e) {
            c("parseOrderList: " + e);
            return null;
        }
    }

    public static native List<OrderItem> P(String first, String second);

    /**
     * 记下本机最近一次支付成功的套餐
     */
    public static void savePaidOrder(OrderItem product, Context context) {
        // A null product writes nothing; the stored time is wall-clock milliseconds.
        if (product != null) {
            SpM.putString(context, "pay_path_sp_file", "paid_order_id", product.getId());
            SpM.putLong(context, "pay_path_sp_file", "paid_order_time", System.currentTimeMillis());
        }
    }

    public static native boolean R(String text);

    public static native void S(Dialog dialog, String first, String second, TextView textView, View view);

    public static native void T(Dialog dialog, String first, String second, TextView textView, DialogUtil.Callback callback, View view);

    public static native void U(Context context, String text);

    public static native void V(Context context, String text);

    public static native void W(Context context, String text);

    /**
     * 已有连续包月时的提示
     */
    public static void showCyclePayTip(Context context) {
        // Same dialog layout as the cancel-rules dialog, but with fixed string resources and the
        // shared DismissCallback.
        Dialog dialog = new CommonDialog.Builder()
                .setTitle(context.getString(R.string.cycle_pay_tip_title))
                .setMessage(context.getString(R.string.cycle_pay_tip_content))
                .setCancelable(true)
                .setPositiveText(context.getString(R.string.i_got_it))
                .setSingleButton(true)
                .setListener(new DismissCallback())
                .build(context);
        if (dialog != null && !dialog.isShowing()) {
            DialogUtil.prepare(context);
            DialogUtil.show(dialog);
        }
    }

    public static void setPayScene(int scene) {
        payScene = scene;
    }

    /**
     * 打开会员购买页
     */
    public static void openVipPage() {
        // Uses the context held by AbTestUtil rather than one passed in, so it can be called where
        // no Context is at hand.
        GameUtil.startVipPage(AbTestUtil.getContext());
    }

    public static native void a(Dialog dialog, String first, String second, TextView textView, DialogUtil.Callback callback, View view);

    public static native void a0(Context context, boolean flag);

    public static native void b(Dialog dialog, String first, String second, TextView textView, View view);

    public static void setPayFrom(String from) {
        payFrom = from;
    }

    /**
     * Shared debug log under the "PayUtil" tag; CouponCallback and CyclePayRulesCallback log
     * through it too.
     */
    public static void c(String text) {
        Log.d("PayUtil", text);
    }

    /**
     * 连续包月先签约后支付。签约在支付 SDK 里完成，这里没有支付 SDK：直接回调，由 PayManager 继续下单支付
     */
    public static void signCyclePay(Context context, OrderItem product, CyclePayUtil.ResultCallback callback) {
        // The callback runs at once, on the caller's thread and with an empty string, so the
        // caller continues straight to ordering.
        c("signCyclePay: " + product);
        callback.onResult("");
    }

    public static boolean isVip(Context context) {
        return VipStateChecker.isVip(context);
    }

    /**
     * 注册成功后领取本机保存的随机优惠券
     */
    public static void notifyRegistered(Context context) {
        // 0 is the "no coupon" value, the same one CouponCallback writes after a successful claim.
        int couponId = SpM.getInt(context, "random_coupon", "coupon_id", 0);
        if (couponId == 0) {
            return;
        }
        JSONObject object = new JSONObject();
        // If a put fails, the error is only printed and the request is still sent with whatever
        // fields were added.
        try {
            object.put("uid", SpAesUtil.getInstance().getRid(context));
            object.put("coupon_id", couponId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the AES-encrypted JSON text. CouponCallback clears the stored coupon only
        // when the reply carries code 1.
        HttpClient.getInstance().post(CommonData.SCRAP_RANDOM_COUPON_URL, AES.encrypt(object.toString()), new CouponCallback(context));
    }

    public static native boolean e(Context context, String text);

    public static native void e0(Context context);

    public static native void f(Context context, OrderItem product, View view);

    public static native void f0(Context context, boolean flag);

    /**
     * 已付费的会员（不含试用）
     */
    public static boolean isPaid(Context context) {
        // Returns exactly what isVip returns.
        return isVip(context);
    }

    public static native void g0(Context context, String text);

    public static boolean checkVip(Context context, boolean refresh) {
        if (refresh) {
            // With refresh true, the checker's cache is cleared before isVip is asked. With false,
            // isVip is asked directly.
            VipStateChecker.clearCache();
        }
        return isVip(context);
    }

    /**
     * 用支付宝公钥（Base64 的 X.509）校验支付结果的签名
     */
    public static boolean verifySign(String content, String sign, String publicKey, String charset) {
        try {
            // publicKey is Base64 of an X.509 SubjectPublicKeyInfo and sign is Base64 too. A
            // decode error, a bad key, an unknown charset or a failed check all end in false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(signAlgorithm);
            signature.initVerify(key);
            // The content must be encoded in the same charset it was signed with, for example
            // "UTF-8", or the bytes differ and verification fails.
            signature.update(content.getBytes(charset));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            c("verifySign: " + e);
            return false;
        }
    }

    public static native boolean i(Context context, boolean first, boolean second);

    public static boolean isTrial(Context context) {
        return isFreeTrialActive(context);
    }

    /**
     * 免费试用状态：0 未领取，1 试用中，2 已过期。试用到期时间（秒）取 alipay 中 trial_endTime 与
     * free_one_trial_endTime 的较大者
     */
    public static int getFreeTrialStatus(Context context) {
        // Both stored values are in seconds and the later one wins. For example, trial_endTime
        // 1700000000 and free_one_trial_endTime 0 give 1700000000.
        long endTime = Math.max(SpM.getLong(context, "alipay", "trial_endTime", 0L),
                SpM.getLong(context, "alipay", "free_one_trial_endTime", 0L));
        if (endTime <= 0L) {
            return 0;
        }
        // The end time is converted to milliseconds before comparing with now, so 1700000000
        // becomes 1700000000000 ms. An end time equal to now counts as expired (2), and a missing
        // or non-positive end time returns 0 above.
        return endTime * 1000L > System.currentTimeMillis() ? 1 : 2;
    }

    public static boolean isFreeTrialActive(Context context) {
        return getFreeTrialStatus(context) == 1;
    }

    public static native int l(Context context, OrderItem product);

    /**
     * 连续包月中的会员
     */
    public static boolean isSubscriptionVip(Context context) {
        // Also needs cycle_payment_status == 1 in USERINFO; a missing key reads as 0, which means
        // not subscribed.
        return isVip(context) && SpM.getInt(context, "USERINFO", "cycle_payment_status", 0) == 1;
    }

    public static native boolean n(OrderItem product);

    @Deprecated
    public static native boolean o(Context context);

    /**
     * 没有到期时间的会员
     */
    public static boolean isLifetimeVip(Context context) {
        // The VIP end time is read as an int; zero or below counts as having no end time.
        return isVip(context) && GameUtil.stringToInt(VipStateChecker.getVipEndTime(context)) <= 0;
    }

    /**
     * 分享有礼按用户记录，登录后才展示礼物入口
     */
    public static boolean canShowGift(Context context) {
        return SpAesUtil.getInstance().isLoggedIn(context);
    }

    /**
     * 一次性的免费试用由试用服务器发放（TrialManager.queryStatus 向服务器领取，FTI 记下服务器给的到期时间）；
     * 只有服务器发放的试用在期内时为 true，record 为 true 时把这个到期时间记为 free_one_trial_endTime
     */
    public static boolean activateFreeTrial(Context context, boolean record) {
        // When no trial is in its term, nothing is recorded and the result is false, even if
        // record is true.
        if (!isFreeTrialActive(context)) {
            return false;
        }
        if (record) {
            // Overwrites any earlier free_one_trial_endTime, even a later one. Because
            // getFreeTrialStatus takes the larger of the two times, this can move the effective
            // end earlier.
            SpM.putLong(context, "alipay", "free_one_trial_endTime", SpM.getLong(context, "alipay", "trial_endTime", 0L));
        }
        return true;
    }

    /**
     * claimFreeTrial and the four checks below are aliases: they return the same as
     * activateFreeTrial or isFreeTrialActive, so they all follow the same end-time rule.
     */
    public static boolean claimFreeTrial(Context context, boolean record) {
        return activateFreeTrial(context, record);
    }

    public static boolean isTrialUser(Context context) {
        return isFreeTrialActive(context);
    }

    public static boolean isFreeTrial(Context context) {
        return isFreeTrialActive(context);
    }

    public static boolean isFreePay(Context context) {
        return isFreeTrialActive(context);
    }

    /**
     * 买过会员或免广告
     */
    public static boolean isPurchased(Context context) {
        // True for a VIP, or for a user VipStateChecker reports as ad-free.
        return isVip(context) || VipStateChecker.isNoAdUser(context, false);
    }

    /**
     * 能使用会员功能：会员或试用中
     */
    public static boolean isPermitted(Context context) {
        // True for a VIP or for an active trial; a trial that has ended does not count.
        return isVip(context) || isFreeTrialActive(context);
    }

    public static boolean isEnabled(Context context) {
        return isPermitted(context);
    }

    /**
     * 没有开通过连续包月的用户，在包月规则里给出取消方法的链接
     */
    public static boolean isShowCycleHelp(Context context) {
        // A missing has_cycle_payment reads as 0, so users with no record also get the help link.
        return SpM.getInt(context, "USERINFO", "has_cycle_payment", 0) == 0;
    }

    /**
     * Android 10 起应用拿不到 IMEI，不再检查
     */
    public static boolean shouldCheckImei(Context context) {
        // Q is API 29; from that level on the result is false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public static native void s();

    /**
     * 取消连续包月：向服务器取取消规则并弹窗展示
     */
    public static void cancelCyclePay(Context context) {
        // The parameters are built from the USERINFO preferences and AES-encrypted before posting.
        // The reply is handled by CyclePayRulesCallback, which shows a dialog or a server-error
        // toast.
        String params = RequestParamBuilder.getInstance().build(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context);
        HttpClient.getInstance().post(CommonData.CYCLE_PAY_RULES_URL, AES.encrypt(params), new CyclePayRulesCallback(context));
    }

    public static native void u(String text);

    /**
     * Protocol AES with the app's key; null when the text is not its cipher text.
     */
    public static String decrypt(String text, String charset) {
        // Uses the app-wide CommonData.AESKey. The overloads below take the key explicitly.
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
