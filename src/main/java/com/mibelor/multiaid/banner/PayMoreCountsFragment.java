/*
 * Runs a membership purchase screen. It loads the price list from cache or the network, splits it
 * into a main order list and an optional no-ad list, and lets the user check one order or set
 * quantities. It applies a coupon ticket or a discount and shows the resulting price on the pay
 * button. Paying builds a PayBean from the checked order and currentPayChannel and hands it to
 * PayManager, whose finish callback posts a message to the main-thread handler. The handler
 * reports the outcome, polls when it is pending, and then updates VIP state locally or from the
 * server. Most methods share mutable fields, above all checkedTicketBean and the checked flags on
 * the adapters' items, so prices must be recomputed through updatePriceView after either changes.
 */
package com.mibelor.multiaid.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.pay.CyclePayManagerActivity;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.ShareActivity;
import com.mibelor.multiaid.VipPriceManager;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.feedback.BenefitsActivity;
import com.mibelor.multiaid.feedback.CommentWebActivity;
import com.mibelor.multiaid.feedback.CommonDialog;
import com.mibelor.multiaid.feedback.DensityUtil;
import com.mibelor.multiaid.feedback.FreeTrialCallback;
import com.mibelor.multiaid.feedback.HelpData;
import com.mibelor.multiaid.feedback.HttpClient;
import com.mibelor.multiaid.feedback.LoginActivity;
import com.mibelor.multiaid.feedback.MyTicketActivity;
import com.mibelor.multiaid.feedback.OrderAdapter;
import com.mibelor.multiaid.feedback.OrderItem;
import com.mibelor.multiaid.feedback.LoadingDialog;
import com.mibelor.multiaid.feedback.PageTracker;
import com.mibelor.multiaid.feedback.PayManager;
import com.mibelor.multiaid.feedback.PayStateManager;
import com.mibelor.multiaid.feedback.RequestParamBuilder;
import com.mibelor.multiaid.feedback.StatisticBeanBuilder;
import com.mibelor.multiaid.feedback.Ticket;
import com.mibelor.multiaid.feedback.TicketResponse;
import com.mibelor.multiaid.feedback.TimeUtil;
import com.mibelor.multiaid.feedback.ToastUtil;
import com.mibelor.multiaid.feedback.ToastUtil2;
import com.mibelor.multiaid.feedback.UserAgreementUtil;
import com.mibelor.multiaid.feedback.UserCenterActivity;
import com.mibelor.multiaid.feedback.SpAesUtil;
import com.mibelor.multiaid.feedback.VipStateChecker;
import com.mibelor.multiaid.feedback.banner.BaseRecyclerAdapter;
import com.mibelor.multiaid.free.FTI;
import com.mibelor.multiaid.pay.PU;
import com.mibelor.multiaid.ui.MainActivity;
import com.mibelor.multiaid.util.enc.AES;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.PayConfig;
import com.galtenor.kxqp.model.SelectedTicket;
import com.galtenor.kxqp.pay.DiscountHelper;
import com.galtenor.kxqp.pay.PangolinCoupon;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.VipDiscountManager;
import com.galtenor.kxqp.pay.ali.AliOrderInfo;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.CyclePayUtil;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.KsReportUtil;
import com.galtenor.kxqp.util.ParamsHelper;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import alipay.AliPayManager;
import page.CloudTabPage;
import cloudphone.CloudPhoneManager;
import ad.AdSwitch;
import coupon.DiscountInfo;
import cyclepay.FragmentIdleHandler;
import loading.LoadingHelper;
import network.NetworkUtil;
import payment.PayChannel;
import app.payment.PayMoreUtil;
import ui.BaseFragment;
import url.UrlUtil;

/**
 * 会员购买页面
 */
public class PayMoreCountsFragment extends BaseFragment implements View.OnClickListener, CloudTabPage {
    /**
     * Time of the last successful network price fetch. It is static, so every instance shares it
     * and it survives the fragment being recreated. requestVipPrice compares it against a
     * two-minute window to decide whether the cached price list can be shown without the spinner.
     */
    public static long lastPriceRequestTime;
    /**
     * Pay price of the most recent goPay attempt, copied from the PayBean just before payment
     * starts and then used in the click report.
     */
    public String orderCurrentPrice;
    /**
     * Coupon ticket currently applied, or null for none. It is set from the intent's ticketBean
     * extra, from the ticket picker's result, or automatically by parseResponseBean. It is cleared
     * when the checked order cannot use it, when a cycle (107) or no-ad (103) order is picked, on
     * an account change in onResume, and after payment.
     */
    public Ticket checkedTicketBean;
    public LoadingDialog pageLoader;
    /**
     * Ticket remembered by createPayBean while a one-yuan ticket is in use, so that
     * resetDataAboutPay can report its type and start time after a successful payment.
     */
    public Ticket oneYuanTicket;
    /**
     * payingChannel, payingOrder and payingPrice snapshot the channel, order and price at the
     * moment goPay starts a payment. The result handler reads these rather than the live
     * selection, so the report describes what was paid even if the user taps another order before
     * the callback arrives.
     */
    public PayChannel payingChannel;
    public OrderItem payingOrder;
    public String payingPrice;
    /**
     * User id captured on pause and on each fresh entry. onResume compares it with the current id
     * to detect an account switch, which forces the order list and tickets to reload.
     */
    public CharSequence lastUserId;
    public View rootView;
    public TicketResponse ticketResponse;
    public TextView surePayView;
    public RelativeLayout ticketLayout;
    public TextView chosenTicketView;
    /**
     * Set to "MyTicketActivity" when the ticket picker returns OK. The next onResume then skips
     * requestTickets once and resets this to empty, so that the server's ticket list does not
     * overwrite the ticket the user just picked.
     */
    public String resultFrom;
    /**
     * Caller tag from the intent's "from" extra. When it equals "MyTicketActivity", requestTickets
     * only auto-applies a ticket if none is already checked.
     */
    public String from;
    public Activity activity;
    public RecyclerView orderRecyclerView;
    public OrderAdapter orderAdapter;
    /**
     * Adapter for no-ad (103) orders. It exists only when AdSwitch.isNoAdOrderSeparate() is true;
     * otherwise it stays null and 103 orders sit in orderAdapter.
     */
    public OrderAdapter noAdOrderAdapter;
    /**
     * True when any order in the main list is countable, meaning it is bought by quantity with add
     * and reduce buttons instead of a single check.
     */
    public boolean hasCountOrder;
    public CheckBox protocolCheckBox;
    public VipDiscountManager vipDiscountManager;
    public LinearLayout oneYuanBuyLayout;
    public ImageView oneYuanArrow;
    public TextView timeStartOrRemainingView;
    public TextView timeStampView;
    public TextView jumpToBuyView;
    public String packageName;
    public TextView cycleRuleView;
    public Context context;
    public ScrollView scrollView;
    public ImageView backView;
    public TextView protocolView;
    public TextView titleView;
    public TextView cancelCycleView;
    public ImageView giftView;
    public RelativeLayout memberLayout;
    public ImageView userIconView;
    public RelativeLayout discountCouponLayout;
    public ImageView sexView;
    public TextView userNameView;
    /**
     * Whether DiscountHelper reports a discount for this user. It is re-read on entry, on each
     * order tap and after queryPangolinDiscount succeeds, and it decides whether the coupon card
     * and discount prices are used instead of tickets.
     */
    public boolean hasPangolinDiscount;
    public TextView vipInfoView;
    /**
     * When true, parseResponseBean still detects usable tickets but does not select one; it only
     * shows a "use ticket" prompt. It is set while a discount exists or TicketHelper already holds
     * a selected ticket, and cleared when the user picks a ticket in the picker.
     */
    public boolean skipAutoTicket;
    public TextView noAdTimeView;
    /**
     * Set by addOrderJson when a discount tid goes into the batch order JSON. getBatchOrderInfo
     * resets it on each build, and the pay events report it.
     */
    public boolean useDiscountStrategy;
    public TextView freeTrialView;
    public TextView renewManagerView;
    public ImageView progressImage;
    /**
     * Index of the checked order in the list, scrolled into view after the list is rebuilt or a
     * ticket moves the check.
     */
    public int checkItemPosition;
    public RelativeLayout progressLayout;
    public RadioButton aliPayButton;
    public Intent intent;
    public RadioButton wechatPayButton;
    /**
     * Ticket id passed by the caller. getTicketFromId consumes it by setting it to null after one
     * lookup. While it is non-empty, the discount card is hidden and initOrderInfoData leaves
     * ticket application to requestTickets.
     */
    public String ticketId;
    public PayChannel aliPayChannel;
    /**
     * Sum of count times price over countable orders, rebuilt by getBatchOrderInfo. When it is
     * non-zero, getPayBean uses it as the total price; for example, two items at 9.9 and one at 5
     * give 24.8.
     */
    public float batchPrice;
    public PayChannel wechatPayChannel;
    public SharedPreferences alipayPrefs;
    public SharedPreferences userInfoPrefs;
    public boolean isLogin = false;
    /**
     * Set when the user center is opened from the header, so that the next onResume reloads the
     * order list even if login state did not change.
     */
    public boolean backFromUserCenter = false;
    /**
     * True while createPayBean sees a one-yuan ticket applied; resetDataAboutPay uses it to decide
     * whether to send the one-yuan usage event.
     */
    public boolean useOneYuanTicket = false;
    /**
     * Main-thread handler that turns payment and trial callbacks into UI work, because those
     * callbacks may arrive on other threads and views may only be touched on the main looper.
     * Message 1 carries a result map for channel type 1, 3 carries the poll outcome, 9 the
     * free-trial outcome, 10 results for WeChat types or scene 6, and 14 asks to reopen the game
     * flow after a purchase made without login.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1: {
                    // 支付宝支付结果
                    PayQueryResult payQueryResult = new PayQueryResult(message.obj == null ? null : (Map) message.obj);
                    String resultCode = payQueryResult.getResultCode();
                    String sign = payQueryResult.getSign();
                    String orderNo = payQueryResult.getOrderNo();
                    String timeStamp = payQueryResult.getTimestamp();
                    String aliTrade = payQueryResult.getAliTrade();
                    String ourTrade = payQueryResult.getOurTrade();
                    payQueryResult.getBusinessTag();
                    // The loading state that goPay switched on is cleared first, whatever the
                    // outcome.
                    LoadingHelper.setLoading(context.getApplicationContext(), false);
                    // Reporting is wrapped in try because it parses payingOrder's price and
                    // payingPrice as floats. A parse failure only loses this event and does not
                    // stop the result handling below.
                    try {
                        String discountStrategyGroup = DiscountHelper.getStrategyGroup(context);
                        BiReport.builder()
                                .putKey("da_activity", getBiTitle())
                                .putKey("da_order_name", payingOrder.getName())
                                .putKey("da_order_id", payingOrder.getId())
                                .putKey("da_vip_type", PU.getVipTypeName(payingOrder.getOrderType()))
                                .putKey("da_order_price", Float.parseFloat(payingOrder.getPrice()))
                                .putKey("da_order_pay_price", Float.parseFloat(payingPrice))
                                .putKey("da_pay_type_id", payingChannel.getId())
                                .putKey("da_pay_type_name", payingChannel.getName())
                                .putKey("da_is_success", TextUtils.equals(resultCode, "9000") ? "da_success" : "da_fail")
                                .putKey("da_result_status_value", resultCode)
                                .putKey("da_ticket_is_use", checkedTicketBean != null ? "是" : "否")
                                .putKey("da_ticket_id", checkedTicketBean != null ? checkedTicketBean.getTicketId() : "")
                                .putKey("da_use_discount_strategy", useDiscountStrategy ? "是" : "否")
                                .putKey("da_discount_strategy_group", discountStrategyGroup)
                                .apply("da_pay_result");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Result code "9000" counts as success. "8000" and "6004" are treated as
                    // undecided and start polling, "6001" is a cancel, and any other code is a
                    // failure.
                    if (TextUtils.equals(resultCode, "9000")) {
                        // Clears the stored paying state so the purchase is no longer treated as
                        // in progress.
                        PayStateManager.getInstance().clearPayingState(context);
                        //统计-支付成功-用户状态
                        StatisticBeanBuilder.getInstance().builder()
                                .setDescription("支付成功-用户状态")
                                .setPriKey1(99000)
                                .setExtra(ParamsHelper.getInstance().newBuilder()
                                        .put("status", VipStateChecker.getVipLevel(context, true) > 0 ? "2" : "1")
                                        .build())
                                .sendNow(context);
                        //统计-支付成功
                        StatisticBeanBuilder.getInstance().builder()
                                .setPriKey1(121000)
                                .setPriKey2(4)
                                .build()
                                .send(context);
                        //重置支付信息
                        resetDataAboutPay();
                        // The success toast, order saving and VIP update below only run when the
                        // result carries both a signature and an order number. Without them, only
                        // the statistics and the reset above take effect.
                        if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(orderNo)) {
                            // The order number and signature are passed to PU.verifySign together
                            // with the embedded key string and the UTF-8 charset name.
                            PU.verifySign(orderNo, sign,
                                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB",
                                    "UTF-8");
                            ToastUtil2.showToast(context, R.string.pay_over_success, ToastUtil2.toastDuration);
                            // findCheckedOrder reads the current selection at the time the result
                            // arrives, not payingOrder.
                            PU.savePaidOrder(findCheckedOrder(), context);
                            // Writes 0 under the user id plus "HASEXPIRATION". This is the same
                            // marker that toServer resets when more than three days of VIP remain.
                            userInfoPrefs.edit().putInt(SpAesUtil.getInstance().getRid(context) + "HASEXPIRATION", 0).apply();
                            //支付信息入库
                            alipayPrefs.edit().putString("aliTrade", aliTrade).putString("ourTrade", ourTrade).putString("timestamp", timeStamp).putBoolean("first_pop_dialog", true).apply();
                            //当用户未登录的情况下，支付成功后要登录；已登录则直接同步vip信息
                            if (!SpAesUtil.getInstance().isLoggedIn(context)) {
                                // Without login, the success is remembered in pay_pre_use_file
                                // with a timestamp. pullVipStatusFromServer then sees this flag
                                // and posts to diffloginUidUrl instead of the usual endpoint.
                                SpM.putBoolean(context, "pay_pre_use_file", "user_pay_success", true);
                                SpM.putLong(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                                pullVipStatusFromServer();
                            } else {
                                // For logged-in users, handlePayResult sets the VIP type locally
                                // from the purchased order type without a server round trip.
                                handlePayResult();
                            }
                        }
                    } else if (!TextUtils.equals(resultCode, "8000")
                            && !TextUtils.equals(resultCode, "6004")) {
                        // Picks the toast for a failed or cancelled payment; only a real failure
                        // sends the failure statistic.
                        int toast;
                        if (TextUtils.equals(resultCode, "6001")) {
                            toast = R.string.pay_cancel;
                        } else {
                            //统计-支付失败
                            StatisticBeanBuilder.getInstance().builder()
                                    .setPriKey1(121000)
                                    .setPriKey2(5)
                                    .build()
                                    .send(context);
                            toast = R.string.pay_over_exception1;
                        }
                        // Hides the page spinner, which may still be showing from an earlier
                        // pending result.
                        setLoading(false);
                        ToastUtil2.showToast(context, toast, ToastUtil2.toastDuration);
                    } else {
                        // 支付结果确认中，开启轮询去查询结果
                        setLoading(true);
                        // startPayPoll waits five seconds on a worker thread, queries once, and
                        // answers with message 3. While it waits, the page spinner stays on.
                        startPayPoll();
                    }
                    break;
                }
                case 3: {
                    // 轮询支付结果
                    LoadingHelper.setLoading(context.getApplicationContext(), false);
                    // arg1 is 3 when the query flag was positive and the VIP type in 1..3, and 4
                    // for a positive flag with any other type or for an exception. It stays 0 when
                    // the flag is not positive, which falls into the last branch with the
                    // "exception3" toast.
                    int pollResult = message.arg1;
                    if (pollResult == 3) {
                        PayStateManager.getInstance().clearPayingState(context);
                        resetDataAboutPay();
                        setLoading(false);
                        ToastUtil2.showToast(context, R.string.pay_over_success, ToastUtil2.toastDuration);
                        // Same local VIP update as a direct success, using the order that is
                        // checked now.
                        handlePayResult();
                    } else if (pollResult == 4) {
                        //统计-支付失败
                        StatisticBeanBuilder.getInstance().builder()
                                .setPriKey1(121000)
                                .setPriKey2(5)
                                .build()
                                .send(context);
                        ToastUtil2.showToast(context, R.string.pay_over_exception1, ToastUtil2.toastDuration);
                        setLoading(false);
                    } else {
                        ToastUtil2.showToast(context, R.string.pay_over_exception3, ToastUtil2.toastDuration);
                        setLoading(false);
                    }
                    break;
                }
                case 14: {
                    // Sent by toServer after a purchase made without login. It opens the game flow
                    // with the payPreToLogin parameter set to true and then runs onCleanup.
                    Map<String, Object> gameParams = new HashMap<>();
                    gameParams.put("payPreToLogin", Boolean.TRUE);
                    GameUtil.openGameWithParams(getActivity(), gameParams);
                    onCleanup();
                    break;
                }
                case 9: {
                    // 免费试用领取结果
                    int freeTrialStatus = message.arg1;
                    setLoading(false);
                    // A granted trial marks the user as VIP locally and shows the full-screen
                    // rights dialog instead of a toast.
                    if (freeTrialStatus == 1) {
                        SpAesUtil.getInstance().setIsVip(context, true);
                        showVipRightsDialog();
                        BiReport.builder()
                                .putKey("da_activity", getBiTitle())
                                .putKey("da_dialog", getBiTitle() + "-免费试用领取成功")
                                .apply("da_dialog_exposure");
                    } else {
                        showFreeTrialToast(freeTrialStatus);
                    }
                    // Only a request error (3) leaves the free-trial entry visible so the user can
                    // retry. Any definite answer hides it permanently through ShareUtil and
                    // refreshes the user header.
                    if (freeTrialStatus != 3) {
                        ShareUtil.setFreeTrialHidden(context, true);
                        freeTrialView.setVisibility(View.GONE);
                        statusChanged();
                    }
                    break;
                }
                case 10: {
                    // 微信及其他渠道支付结果
                    int payResult = message.arg1;
                    setLoading(false);
                    try {
                        String discountStrategyGroup = DiscountHelper.getStrategyGroup(context);
                        BiReport.builder()
                                .putKey("da_activity", getBiTitle())
                                .putKey("da_order_name", payingOrder.getName())
                                .putKey("da_order_id", payingOrder.getId())
                                .putKey("da_vip_type", PU.getVipTypeName(payingOrder.getOrderType()))
                                .putKey("da_order_price", Float.parseFloat(payingOrder.getPrice()))
                                .putKey("da_order_pay_price", Float.parseFloat(payingPrice))
                                .putKey("da_pay_type_id", payingChannel.getId())
                                .putKey("da_pay_type_name", payingChannel.getName())
                                .putKey("da_is_success", payResult == 0 ? "da_success" : "da_fail")
                                .putKey("da_result_status_value", String.valueOf(payResult))
                                .putKey("da_ticket_is_use", checkedTicketBean != null ? "是" : "否")
                                .putKey("da_ticket_id", checkedTicketBean != null ? checkedTicketBean.getTicketId() : "")
                                .putKey("da_use_discount_strategy", useDiscountStrategy ? "是" : "否")
                                .putKey("da_discount_strategy_group", discountStrategyGroup)
                                .apply("da_pay_result");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An empty string means "no toast"; it is replaced only for the three known
                    // result values.
                    String toast = "";
                    if (payResult == 0) {
                        StatisticBeanBuilder.getInstance().builder()
                                .setDescription("支付成功-用户状态")
                                .setPriKey1(99000)
                                .setExtra(ParamsHelper.getInstance().newBuilder()
                                        .put("status", VipStateChecker.getVipLevel(context, true) <= 0 ? "1" : "2")
                                        .build())
                                .sendNow(context);
                        StatisticBeanBuilder.getInstance().builder()
                                .setPriKey1(121000)
                                .setPriKey2(4)
                                .build()
                                .send(context);
                        toast = ResUtil.getString(context, R.string.pay_over_success);
                        // Same success path as message 1, but without the signature requirement:
                        // save the order, clear the expiration marker, reset, then update VIP
                        // state locally or from the server.
                        PU.savePaidOrder(findCheckedOrder(), context);
                        userInfoPrefs.edit().putInt(SpAesUtil.getInstance().getRid(context) + "HASEXPIRATION", 0).apply();
                        resetDataAboutPay();
                        if (!SpAesUtil.getInstance().isLoggedIn(context)) {
                            SpM.putBoolean(context, "pay_pre_use_file", "user_pay_success", true);
                            SpM.putLong(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                            pullVipStatusFromServer();
                        } else {
                            handlePayResult();
                        }
                    } else if (payResult == 1) {
                        toast = ResUtil.getString(context, R.string.pay_cancel);
                    } else if (payResult == 2) {
                        toast = ResUtil.getString(context, R.string.pay_over_exception1);
                        //统计-支付失败
                        StatisticBeanBuilder.getInstance().builder()
                                .setPriKey1(121000)
                                .setPriKey2(5)
                                .build()
                                .send(context);
                    }
                    if (!TextUtils.isEmpty(toast)) {
                        ToastUtil.showText(context, toast);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Working copies of the server's tickets, rebuilt by parseTicketList. parseResponseBean writes
     * canUse flags on these copies, and ticketListToJson sends them to the picker.
     */
    public final ArrayList<Ticket> ticketList = new ArrayList<>();
    public boolean isDataLoaded = false;
    /**
     * Order type and subtype requested by the caller through check_order and check_order_ty; -1
     * means no request. initOrderInfoData uses them to preselect an order.
     */
    public int checkOrderType = -1;
    public int checkOrderSubType = -1;
    /**
     * Shared "#.##" format for price descriptions. It drops trailing zeros, so 1.50 prints as
     * "1.5" and 2.00 as "2". Callers set HALF_UP rounding before formatting.
     */
    public final NumberFormat priceFormat = new DecimalFormat("#.##");
    /**
     * No-ad orders collected by initOrderInfoData when they are shown in their own list.
     */
    public final List<OrderItem> noAdOrders = new ArrayList<>();
    public OrderItem lastBiOrder = null;
    /**
     * Last report time per order and per pay channel. orderForBI and payForBI drop repeat reports
     * for the same key within 1000 ms.
     */
    public Map<OrderItem, Long> orderClickTimes = new HashMap<>();
    /**
     * Channel the next payment will use. It is set only through payForBI, so a throttled repeat
     * tap within a second leaves it unchanged.
     */
    public PayChannel currentPayChannel = null;
    public Map<PayChannel, Long> payClickTimes = new HashMap<>();

    /**
     * 通过序列化复制一个对象
     */
    public static <T> T cloneParcelable(Parcelable parcelable) {
        // Deep copies a Parcelable by writing it into a Parcel, rewinding to position 0 and
        // reading it back with the object's own class loader. The finally block recycles the
        // Parcel even if reading throws. parseTicketList uses this so that later setCanUse calls
        // change only the copies, not the objects inside the TicketResponse.
        Parcel parcel = null;
        Parcelable copy;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(parcelable, 0);
            parcel.setDataPosition(0);
            copy = parcel.readParcelable(parcelable.getClass().getClassLoader());
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
        return (T) copy;
    }

    /**
     * Builds the agreement text near the pay button from the checked order. A cycle order (107)
     * gets the text naming both agreements, with two tappable spans; other orders get one span.
     * Each span covers the substring located by indexOf, so text that lacks that substring is left
     * plain. Nothing happens while no order is checked.
     */
    public final void initProtocolView() {
        OrderItem orderItem = findCheckedOrder();
        if (orderItem == null) {
            return;
        }
        boolean isCyclePay = TextUtils.equals(orderItem.getOrderType(), "107");
        String protocol = context.getString(isCyclePay ? R.string.vip_and_auto_renewal_protocol
                : R.string.vip_user_protocol);
        SpannableString spannable = new SpannableString(protocol);
        String userProtocol = context.getString(R.string.user_protocol);
        int userProtocolIndex = protocol.indexOf(userProtocol);
        String renewalProtocol = context.getString(R.string.auto_renewal_protocol);
        int renewalProtocolIndex = protocol.indexOf(renewalProtocol);
        // The span runs from the found index to the index plus the substring length; for example,
        // a substring of length 4 found at 6 covers characters 6 to 10.
        if (userProtocolIndex != -1) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(context, CommentWebActivity.class);
                    intent.putExtra("click_url", CommonData.URL_MEMBERSHIP_MAJIA);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overrideTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    // Setting a transparent highlight removes the tap highlight that the link
                    // movement method leaves on the TextView.
                    if (view instanceof TextView) {
                        ((TextView) view).setHighlightColor(context.getResources()
                                .getColor(android.R.color.transparent));
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint paint) {
                    paint.setColor(context.getResources().getColor(R.color.color_222222));
                }
            }, userProtocolIndex, userProtocol.length() + userProtocolIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // The renewal link is added only for cycle orders, even if a non-cycle text happens to
        // contain that phrase.
        if (isCyclePay && renewalProtocolIndex != -1) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(context, CommentWebActivity.class);
                    intent.putExtra("click_url", CommonData.URL_AUTO_RENEWAL_MAJIA);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overrideTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    if (view instanceof TextView) {
                        ((TextView) view).setHighlightColor(context.getResources()
                                .getColor(android.R.color.transparent));
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint paint) {
                    paint.setColor(context.getResources().getColor(R.color.color_222222));
                }
            }, renewalProtocolIndex, renewalProtocol.length() + renewalProtocolIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // protocolView had LinkMovementMethod set in initView; without it the spans would not
        // receive taps.
        protocolView.setText(spannable);
    }

    /**
     * Called from onResume after a login change, an account switch or a return from the user
     * center. It refreshes customer service info on a worker thread once the stored update time is
     * in the past; a stored 0 always triggers it. It then reapplies the cached price list without
     * a network request.
     */
    public void refreshOrderView() {
        Log.d("PayMoreCountsFragment", "refreshOrderView: ");
        long updateTime = SpM.getLong(context, "customer_service_info", "customer_service_update_time", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        Log.d("PayMoreCountsFragment", "refreshOrderView run: updateTime=" + updateTime + ", l=" + currentTimeMillis);
        if (currentTimeMillis > updateTime) {
            ThreadUtil.runOnSubThread(() -> {
                VipPriceManager priceManager = VipPriceManager.getInstance();
                priceManager.setContext(context);
                priceManager.updateCustomerServiceInfo();
            });
        }
        String vipPrice = PU.getCachedVipPrice(context);
        if (!TextUtils.isEmpty(vipPrice)) {
            applyOrderJson(vipPrice);
        }
    }

    /**
     * Runs after every successful payment. It records that the user has paid and reports the
     * action. It then drops the used ticket and clears the host's unfinished-pay flag, and reloads
     * tickets, the discount state and the channel order info, because the used coupon and prices
     * may have changed. The cast requires the host activity to be a VipPayActivity.
     */
    public final void resetDataAboutPay() {
        SpM.putBoolean(context, "USERINFO", "has_pay_behavior", true);
        LogUtil.d("PayMoreCountsFragment", "resetDataAboutPay: ");
        // The callback only logs; a failed report does not affect the payment flow.
        KsReportUtil.pushAction(context, KsReportUtil.buildPayAction(context, "1"), new KsReportUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d("PayMoreCountsFragment", "pushPayAction onSuccess: " + response);
            }
        });
        checkedTicketBean = null;
        ticketLayout.setVisibility(View.GONE);
        ((VipPayActivity) activity).setHasUnfinishedPay(false);
        requestTickets();
        queryPangolinDiscount();
        AliPayManager.INSTANCE.refreshOrderInfo(context);
        // The one-yuan event is sent only when createPayBean flagged a one-yuan ticket for this
        // payment.
        if (useOneYuanTicket && oneYuanTicket != null) {
            StatisticBeanBuilder.getInstance().builder()
                    .setDescription("一元抢购使用优惠券购买会员")
                    .setPriKey1(57000)
                    .setPriKey2(10)
                    .setIntExtra(oneYuanTicket.getTicketType())
                    .setExtra("" + oneYuanTicket.getTicketStartTime())
                    .sendNow(context);
        }
    }

    /**
     * Shown by goPay when a ticket is chosen but the user is not logged in. The right button
     * dismisses the dialog and starts login with request code 1001; an OK result from that login
     * resumes payment through sureForPay in onActivityResult.
     */
    public final void showLoginForTicketDialog() {
        Dialog dialog = new CommonDialog.Builder()
                .setMessage(context.getString(R.string.login_for_use_ticket))
                .setLeftText(context.getString(R.string.dialog_cancel))
                .setRightText(context.getString(R.string.user_login))
                .setCallback(new CommonDialog.Callback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        goLogin();
                    }
                }).create(context);
        // create may return null, and showing is skipped if the dialog is somehow already visible.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Stores the server's cycle-payment state in USERINFO. goPay reads it back through
     * getCycleStatus: status 1 blocks every purchase with a tip, and status 2 blocks only a new
     * cycle order. initOrderInfoData also hides cycle orders when the status is 2.
     */
    public final void setCycleStatus(int status) {
        SpM.putInt(context, "USERINFO", "cycle_payment_status", status);
    }

    /**
     * Re-reads every caller parameter and restarts loading. It runs from onCreateView and again
     * from setIntent when the host delivers a new intent. The rootView check skips it before views
     * exist, because most of the following steps touch views.
     */
    public void enterNeedRefresh(Intent intent) {
        if (rootView == null) {
            return;
        }
        String checkOrder = intent.getStringExtra("check_order");
        if (!TextUtils.isEmpty(checkOrder)) {
            // check_order must be a number here; it becomes checkOrderType for the preselection in
            // initOrderInfoData.
            checkOrderType = Integer.parseInt(checkOrder);
        }
        String checkOrderTy = getIntent().getStringExtra("check_order_ty");
        if (!TextUtils.isEmpty(checkOrderTy)) {
            checkOrderSubType = Integer.parseInt(checkOrderTy);
        }
        // The discount state is read before tickets are processed, because skipAutoTicket depends
        // on it.
        hasPangolinDiscount = DiscountHelper.hasDiscount(context);
        lastUserId = SpAesUtil.getInstance().getRid(context);
        if (hasPangolinDiscount) {
            DiscountHelper.reportEvent(context, 7);
        }
        // While a discount is available, tickets are not auto-selected, so the discount price
        // stays in effect.
        skipAutoTicket = hasPangolinDiscount;
        from = intent.getStringExtra("from");
        LogUtil.d("PayMoreCountsFragment", "enterNeedRefresh from = " + from);
        ticketId = getIntent().getStringExtra("ticketId");
        // Replaces the current ticket with the intent's ticketBean extra, or with none.
        parseTicketFromIntent(intent);
        isLogin = SpAesUtil.getInstance().isLoggedIn(context);
        String notification = intent.getStringExtra("notification");
        int index = intent.getIntExtra("index", 0);
        Log.d("PayMoreCountsFragment", "notification = " + notification + ", index = " + index);
        // The notification statistic is sent only when the page was opened from the pay
        // notification with a positive index.
        if (TextUtils.equals(notification, CloudPhoneManager.PAY_NOTIFICATION) && index > 0) {
            StatisticBeanBuilder.getInstance().builder().setEventId(106).setPriKey1(1).setPriKey2(index).build().send(context);
            PayStateManager.getInstance().setNotifyFrom(context, 1);
        }
        boolean isVip = VipStateChecker.isVip(context);
        // The header is refreshed only if there is something to show: a login or a VIP status.
        if (isLogin || isVip) {
            statusChanged();
        }
        AliPayManager.INSTANCE.refreshOrderInfo(context);
        // Loads prices; this in turn rebuilds the order list and pay channels through
        // applyOrderJson.
        requestVipPrice();
        vipDiscountManager.bindViews(jumpToBuyView, timeStartOrRemainingView, timeStampView, oneYuanBuyLayout, oneYuanArrow);
    }

    public void setIntent(Intent intent) {
        LogUtil.d("PayMoreCountsFragment", "setIntent: " + intent);
        this.intent = intent;
        // The new intent is stored before enterNeedRefresh runs, because parts of it read through
        // getIntent().
        enterNeedRefresh(intent);
    }

    public final void onCleanup() {
    }

    /**
     * 穿山甲优惠券视图
     */
    public final void showDiscountCouponView() {
        // The coupon card is shown only when no ticket id came in, no ticket is chosen and a
        // discount exists. Inside, it is hidden again when the checked order is a cycle order, is
        // subtype 4 of type 102, or is not covered by the discount. If the discount info or the
        // checked order is null, the card stays visible with its existing text.
        boolean show = TextUtils.isEmpty(ticketId) && checkedTicketBean == null && hasPangolinDiscount;
        discountCouponLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            GlideUtil.loadAsBackground(context, UrlUtil.getCouponBgUrl(), 0, discountCouponLayout);
            TextView discountTitle = (TextView) rootView.findViewById(R.id.discount_title);
            TextView discountContent = (TextView) rootView.findViewById(R.id.discount_content);
            TextView countdownView = (TextView) rootView.findViewById(R.id.discount_countdown_time);
            DiscountInfo discountInfo = DiscountHelper.getDiscountInfo(context);
            OrderItem orderItem = findCheckedOrder();
            if (discountInfo != null && orderItem != null) {
                boolean isCyclePay = TextUtils.equals(orderItem.getOrderType(), "107");
                // The subtype is parsed as an integer, so orders reaching this point need a
                // numeric subtype.
                boolean discountAvailable = DiscountHelper.isDiscountAvailable(context, Integer.parseInt(orderItem.getSubType()));
                boolean isSpecialOrder = TextUtils.equals(orderItem.getSubType(), "4") && TextUtils.equals(orderItem.getOrderType(), "102");
                if (discountAvailable && !isCyclePay && !isSpecialOrder) {
                    discountTitle.setText(discountInfo.getTitle());
                    String unit = context.getString(discountInfo.getDiscountType() == 2 ? R.string.discount
                            : R.string.my_vip_rmb);
                    JsonObject discountValues = discountInfo.getDiscountValues();
                    float discountValue;
                    // A per-subtype discountValues map takes precedence over the single
                    // discountValue, and a subtype missing from the map yields 0. For example, a
                    // map {"2": 5} with subtype "2" gives 5.0, which priceFormat prints as "5".
                    if (discountValues != null) {
                        JsonElement element = discountValues.get(orderItem.getSubType());
                        discountValue = element != null ? element.getAsFloat() : 0.0F;
                    } else {
                        discountValue = discountInfo.getDiscountValue();
                    }
                    String value = priceFormat.format(discountValue);
                    // The content reads prefix, value and unit separated by single spaces, and the
                    // value's first occurrence in it is enlarged to 33sp.
                    String content = discountInfo.getPrefix() + " " + value + " " + unit;
                    SpannableString spannable = new SpannableString(content);
                    int valueIndex = content.indexOf(value);
                    if (valueIndex != -1) {
                        spannable.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(context, 33.0F)), valueIndex,
                                value.length() + valueIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    discountContent.setText(spannable);
                    PangolinCoupon coupon = PangolinCoupon.INSTANCE;
                    // Whole days left, by integer division by 86,400,000 ms. Three days and five
                    // hours gives 3 and is shown as static text; two days and 23 hours gives 2 and
                    // switches to a countdown that updates every second.
                    long remainingDays = coupon.getRemainingTime() / 86400000L;
                    Log.d("PayMoreCountsFragment", "showDiscountCouponView: remainingTime=" + remainingDays);
                    if (remainingDays > 2L) {
                        countdownView.setText(R.string.valid_time_remaining);
                        countdownView.append(remainingDays + context.getString(R.string.days_unit));
                    } else {
                        long remainingTime = coupon.getRemainingTime();
                        // The timer runs for the coupon's remaining time and rewrites the same
                        // TextView on each one-second tick, with the remaining seconds formatted
                        // by TimeUtil.
                        new CountDownTimer(remainingTime, 1000L) {
                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                countdownView.setText(context.getString(R.string.valid_time_remaining)
                                        .concat(TimeUtil.formatCountdown(millisUntilFinished / 1000L)));
                            }
                        }.start();
                    }
                } else {
                    discountCouponLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Always uses two decimals with Locale.ENGLISH, so the separator is a dot whatever the device
     * locale; 24.0 gives "24.00" and 7.456 gives "7.46".
     */
    public final String formatPrice(float price) {
        Log.d("PayMoreCountsFragment", "before str = " + price);
        return String.format(Locale.ENGLISH, "%.2f", Float.valueOf(price));
    }

    /**
     * Full-screen dialog shown after a granted free trial. The left button is hidden and the right
     * one only dismisses it; both dismiss and show are guarded so a window already gone does not
     * crash the page.
     */
    public final void showVipRightsDialog() {
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        dialog.setContentView(R.layout.dialog_show_vip_rights);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(R.style.dialogWindowAnim);
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
        ((TextView) dialog.findViewById(R.id.vip_rights_content)).setText(R.string.free_trial_toast_1);
        TextView leftView = (TextView) dialog.findViewById(R.id.tv_vip_right_left);
        TextView rightView = (TextView) dialog.findViewById(R.id.tv_vip_right_right);
        leftView.setVisibility(View.GONE);
        rightView.setText(R.string.i_got_it);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the current selection as a JSON array of {id, num} entries for the server,
     * recomputing batchPrice and useDiscountStrategy as side effects. A countable order
     * contributes when its count is above 0; for example, count 2 at "9.9" adds 19.8 and {"id":…,
     * "num":2}. Checked non-countable orders from both adapters go through addOrderJson with num
     * 1. Returns null instead of "[]" when nothing is selected.
     */
    public final String getBatchOrderInfo() {
        batchPrice = 0.0F;
        useDiscountStrategy = false;
        JSONArray array = new JSONArray();
        if (orderAdapter != null) {
            List<OrderItem> datas = orderAdapter.getDatas();
            for (int i = 0; i < datas.size(); i++) {
                OrderItem orderItem = datas.get(i);
                int count = orderItem.getCount();
                if (orderItem.isCountable()) {
                    if (count > 0) {
                        String price = orderItem.getPrice();
                        batchPrice += count * Float.parseFloat(price);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("id", orderItem.getId());
                            object.put("num", orderItem.getCount());
                            array.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (orderItem.isChecked()) {
                    addOrderJson(orderItem, array);
                }
            }
        }
        if (noAdOrderAdapter != null) {
            for (OrderItem orderItem : noAdOrderAdapter.getDatas()) {
                if (orderItem.isChecked()) {
                    addOrderJson(orderItem, array);
                }
            }
        }
        LogUtil.d("PayMoreCountsFragment", "getBatchOrderInfo: batchJson=" + array);
        return array.length() == 0 ? null : array.toString();
    }

    /**
     * Refreshes the header from stored login data. It shows the avatar file cached under the icon
     * directory, the nickname or a masked phone number, and a sex badge (1 male, 2 female,
     * otherwise hidden). When logged in, it also calls refreshVipStatus, which posts to the server
     * and shows the spinner. The VIP time lines are always redrawn from local state.
     */
    public void statusChanged() {
        Log.d("PayMoreCountsFragment", "statusChanged: ");
        isLogin = SpAesUtil.getInstance().isLoggedIn(context);
        if (isLogin) {
            Bitmap bitmap = BitmapUtil.decodeFile(BitmapUtil.getIconDir(context) + "usericon" + SpAesUtil.getInstance().getRid(context), 400, 400);
            if (bitmap != null) {
                userIconView.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap, 400, 400, 0, 0));
            } else {
                userIconView.setImageResource(R.drawable.icon_login);
            }
            String nickname = SpAesUtil.getInstance().getString(userInfoPrefs, CommonData.USER_NICKNAME);
            if (TextUtils.isEmpty(nickname)) {
                String phoneNumber = SpAesUtil.getInstance().getString(userInfoPrefs, CommonData.USER_PHONENUMBER);
                if (TextUtils.isEmpty(phoneNumber)) {
                    userNameView.setText(R.string.has_login);
                } else {
                    // 手机号中间四位打码
                    String maskedPhone = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
                    // For example, 13812345678 becomes 138****5678: the first three characters and
                    // everything from the eighth on are kept.
                    userNameView.setText(maskedPhone);
                }
            } else {
                userNameView.setText(nickname);
            }
            int sex = SpAesUtil.getInstance().getInt(userInfoPrefs, CommonData.USER_SEX);
            sexView.setVisibility(View.VISIBLE);
            if (sex == 1) {
                sexView.setImageResource(R.drawable.man_superscript);
            } else if (sex == 2) {
                sexView.setImageResource(R.drawable.woman_superscript);
            } else {
                sexView.setVisibility(View.GONE);
            }
            refreshVipStatus(userInfoPrefs);
        } else {
            userIconView.setImageResource(R.drawable.icon_unlogin);
            userNameView.setText(R.string.no_login);
            sexView.setVisibility(View.GONE);
        }
        PayMoreUtil.INSTANCE.showVipTime(context, VipStateChecker.getVipType(context), VipStateChecker.getVipEndTime(context),
                VipStateChecker.getAdEndTime(context), vipInfoView, noAdTimeView);
    }

    /**
     * Returns the first checked item of the main list, then of the no-ad list, or null. Selection
     * lives in the OrderItem objects themselves, so this scan is what pricing, paying, reporting
     * and the protocol text treat as the selected order.
     */
    public final OrderItem findCheckedOrder() {
        if (orderAdapter != null) {
            List<OrderItem> datas = orderAdapter.getDatas();
            for (int i = 0; i < datas.size(); i++) {
                OrderItem orderItem = datas.get(i);
                if (orderItem.isChecked()) {
                    return orderItem;
                }
            }
        }
        if (noAdOrderAdapter != null) {
            for (OrderItem orderItem : noAdOrderAdapter.getDatas()) {
                if (orderItem.isChecked()) {
                    LogUtil.d("PayMoreCountsFragment", "mNoAdOrderAdapter: orderItemNewBean=" + orderItem);
                    return orderItem;
                }
            }
        }
        return null;
    }

    /**
     * Reads whether cycle orders must be signed before paying: only a cycle config with
     * signBeforePay equal to 1 enables it. It then starts goPay.
     */
    public final void sureForPay() {
        PayConfig payConfig = AppConfigManager.getPayConfig(context);
        boolean signBeforePay = false;
        if (payConfig != null && payConfig.getCycleConfig() != null && payConfig.getCycleConfig().getSignBeforePay() == 1) {
            signBeforePay = true;
        }
        Log.d("PayMoreCountsFragment", "sureForPay: " + signBeforePay);
        goPay(signBeforePay);
    }

    public final int getCycleStatus() {
        return SpM.getInt(context, "USERINFO", "cycle_payment_status", 0);
    }

    /**
     * Starts a payment for the checked order. It first enforces the login rules, optional
     * pre-signing for cycle orders and the cycle-status block. It then builds the PayBean,
     * snapshots the paying fields, reports the click and calls PayManager. The finish callback
     * converts the result into handler message 1 or 10. The method returns silently when no order
     * is checked, the order type is 100 or 101, or no PayBean or channel is available.
     */
    public final void goPay(boolean signBeforePay) {
        StatisticBeanBuilder.getInstance().builder().setPriKey1(121000).setPriKey2(3).build().send(context);
        boolean login = SpAesUtil.getInstance().isLoggedIn(context);
        int subChId = DualaidApkInfoUser.getSubChId(context);
        boolean ticketSupported = isTicketSupported();
        // A chosen ticket that fits the list requires login; the dialog offers it and payment
        // resumes after login.
        if (!login && checkedTicketBean != null && ticketSupported) {
            showLoginForTicketDialog();
            return;
        }
        OrderItem orderItem = findCheckedOrder();
        // Types 100 and 101 never reach payment here; initOrderInfoData also filters them out of
        // the list.
        if (orderItem != null && !TextUtils.equals(orderItem.getOrderType(), "100")
                && !TextUtils.equals(orderItem.getOrderType(), "101")) {
            boolean isCyclePay = TextUtils.equals(orderItem.getOrderType(), "107");
            // Login is required for sub-channel 52, when NetworkUtil demands it, and always for
            // cycle orders.
            if ((subChId == 52 || NetworkUtil.isLoginRequired(context) || isCyclePay) && !login) {
                goLogin();
                return;
            }
            // After signing, the callback re-enters goPay with signBeforePay false, so the normal
            // payment runs once whatever result string comes back.
            if (isCyclePay && signBeforePay) {
                PU.signCyclePay(context, orderItem, new CyclePayUtil.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        goPay(false);
                    }
                });
                return;
            }
            int cycleStatus = getCycleStatus();
            LogUtil.d("PayMoreCountsFragment", "PayBtnClick: mCycleType=" + cycleStatus);
            // Status 1 blocks every purchase, and status 2 blocks only a new cycle order; both
            // show the same tip and stop.
            if (cycleStatus == 1 || (cycleStatus == 2 && isCyclePay)) {
                PU.showCyclePayTip(context);
                return;
            }
            PayBean payBean = getPayBean();
            if (payBean != null && currentPayChannel != null) {
                // The flag is cleared here; onResume later checks it to decide whether a returning
                // payment needs a result query.
                PayManager.isWxPay = false;
                LoadingHelper.setLoading(context, true);
                String payFlag = getPayFlag();
                LogUtil.d("PayMoreCountsFragment",
                        "onClick: mOrderCurrentPrice = " + orderCurrentPrice + ", \n" + orderItem + ", \n" + currentPayChannel);
                LogUtil.d("PayMoreCountsFragment", "onClick: value = " + VipStateChecker.getVipLevel(context, true));
                // The pay price is taken from the same PayBean that is sent, so the report and the
                // charge use one value.
                String payPrice = orderCurrentPrice = payBean.getPayPrice();
                payingChannel = currentPayChannel;
                payingOrder = orderItem;
                payingPrice = payPrice;
                try {
                    String discountStrategyGroup = DiscountHelper.getStrategyGroup(context);
                    BiReport report = BiReport.builder()
                            .putKey("da_activity", getBiTitle())
                            .putKey("da_order_name", orderItem.getName())
                            .putKey("da_order_id", orderItem.getId())
                            .putKey("da_vip_type", PU.getVipTypeName(orderItem.getOrderType()))
                            .putKey("da_order_price", Float.parseFloat(orderItem.getPrice()))
                            .putKey("da_order_pay_price", Float.parseFloat(orderCurrentPrice))
                            .putKey("da_pay_type_id", currentPayChannel.getId())
                            .putKey("da_pay_type_name", currentPayChannel.getName())
                            .putKey("da_ticket_is_use", checkedTicketBean != null ? "是" : "否")
                            .putKey("da_ticket_id", checkedTicketBean != null ? checkedTicketBean.getTicketId() : "")
                            .putKey("da_use_discount_strategy", !useDiscountStrategy ? "否" : "是")
                            .putKey("da_discount_strategy_group", discountStrategyGroup);
                    // The BI fields are copied into the PayBean before the click view key is
                    // added, so the payment carries the order context but not the click label.
                    payBean.setBiInfo(report.toJsonString());
                    report.putKey("da_view", getBiTitle() + "-确认支付").apply("da_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PayManager payManager = PayManager.getInstance();
                payBean.setPayFlag(payFlag);
                payBean.setOrderName(orderItem.getName());
                payBean.setOrderType(orderItem.getOrderType());
                Log.d("PayMoreCountsFragment", "goPay: payBean = " + payBean);
                // Scene 6 channels take the reduce price as a separate argument; all other
                // channels use the plain pay call.
                if (currentPayChannel.getScene() == 6) {
                    payManager.payWithScene(activity, payBean.getReducePrice(), currentPayChannel.getId(), payBean);
                } else {
                    payManager.pay(activity, currentPayChannel.getId(), payBean);
                }
                // The listener is registered after the pay call returns, so it depends on the
                // finish callback arriving later.
                payManager.setPayListener(new PayManager.PayListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(Map<String, Object> map) {
                        LogUtil.d("PayMoreCountsFragment", "payFinish: " + map);
                        int type = (Integer) map.get("type");
                        Object result = map.get("result");
                        Object object = map.get("object");
                        Object sceneId = map.get("sceneId");
                        // Type 1 passes the raw result map as message 1. WeChat types, or any
                        // result tagged scene 6, pass the integer result code as message 10. Other
                        // types are only logged.
                        if (type == 1) {
                            Message message = handler.obtainMessage(1);
                            message.obj = object;
                            handler.sendMessage(message);
                        } else if (PayType.isWxPay(type) || sceneId != null && ((Integer) sceneId).intValue() == 6) {
                            Message message = handler.obtainMessage(10);
                            message.arg1 = (Integer) result;
                            message.arg2 = type;
                            handler.sendMessage(message);
                        }
                        LogUtil.d("PayMoreCountsFragment", "payFinish: type = " + type + ", result = " + result);
                    }
                });
                return;
            }
            Log.d("PayMoreCountsFragment", "sureForPay: return payBean or currentPayTypeBean is null");
        }
    }

    /**
     * Never returns null: without a stored intent an empty one is returned, so extra lookups yield
     * null or defaults instead of throwing.
     */
    public Intent getIntent() {
        Intent intent = this.intent;
        return intent == null ? new Intent() : intent;
    }

    /**
     * Always shows the spinner and uses the normal, non-payment request path.
     */
    public final void refreshVipStatus(SharedPreferences preferences) {
        toServer(preferences, true, false);
    }

    /**
     * Always clears the current ticket first, so an intent without a Ticket extra also removes any
     * earlier choice.
     */
    public final void parseTicketFromIntent(Intent intent) {
        checkedTicketBean = null;
        Parcelable ticketBean = intent.getParcelableExtra("ticketBean");
        if (ticketBean instanceof Ticket) {
            checkedTicketBean = (Ticket) ticketBean;
        }
    }

    /**
     * Posts the user's encrypted parameters and applies the VIP state that comes back. It picks
     * diffloginUidUrl for a payment by a user whose stored status is false, or for any such user
     * with the pay-success flag; otherwise it uses switchDeviceUrl. The alternate endpoint only
     * updates display and VIP type, while the normal one with flag 1 also stores end times and the
     * expiration marker. Empty parameters stop with a server-error toast before any request.
     */
    public void toServer(SharedPreferences preferences, boolean showLoading, boolean fromPay) {
        String params = RequestParamBuilder.getInstance().build(preferences, context);
        if (TextUtils.isEmpty(params)) {
            String toast = ResUtil.getString(context, R.string.server_exception);
            ToastUtil.showText(context, toast);
            return;
        }
        Log.d("PayMoreCountsFragment", "requestParams = " + params);
        String content = AES.encrypt(params);
        boolean isDiffLogin = true;
        if (showLoading) {
            setLoading(true);
        }
        String url = CommonData.switchDeviceUrl;
        boolean userStatus = SpAesUtil.getInstance().getBoolean(preferences, CommonData.USER_STATUS);
        Boolean paySuccess = SpM.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
        boolean paidWithoutStatus = !userStatus && paySuccess.booleanValue();
        // For example, fromPay true with status false selects the alternate URL. fromPay false
        // with status true selects the normal one even if the pay-success flag is set.
        if (fromPay && !userStatus || paidWithoutStatus) {
            url = CommonData.diffloginUidUrl;
        } else {
            isDiffLogin = false;
        }
        Log.d("PayMoreCountsFragment", "toServer: url = " + url + ", " + isDiffLogin);
        boolean diffLogin = isDiffLogin;
        HttpClient.getInstance().post(url, content, new HttpClient.HttpCallback() {
            @Override
            public void onFailed(String error) {
                Log.d("PayMoreCountsFragment", "failed = " + error);
                setLoading(false);
            }

            @Override
            public void onSuccess(String response) {
                Log.d("PayMoreCountsFragment", "toServer success:" + response);
                // The response may arrive after the page is gone, so nothing is applied once the
                // activity is missing or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (TextUtils.isEmpty(response)) {
                    Log.d("PayMoreCountsFragment", "server return empty");
                    setLoading(false);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    int flag = object.optInt("flag");
                    int vip = object.optInt("vip");
                    String endTime = object.optString("endtime");
                    String current = object.optString("current");
                    String adEndTime = object.optString("ad_end_time");
                    int isCycle = object.optInt("is_cycle");
                    int cycled = object.optInt("cycled");
                    int cycleStatus = getCycleStatus();
                    LogUtil.d("PayMoreCountsFragment", "onSuccess: cycleStatus=" + cycleStatus);
                    // The stored cycle status follows the server; a change here affects whether
                    // cycle orders are listed and whether goPay blocks.
                    if (isCycle != cycleStatus) {
                        setCycleStatus(isCycle);
                    }
                    SpM.putInt(context, "USERINFO", "has_cycle_payment", cycled);
                    // The list is redrawn and prices recomputed because the cycle status may have
                    // changed which rules apply.
                    RecyclerView.Adapter adapter = orderAdapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        updatePriceView();
                    }
                    Log.d("PayMoreCountsFragment", "flag = " + flag + "vip = " + vip);
                    // On the alternate endpoint, only the VIP time text, VIP type and VIP flag are
                    // updated; flag, end times and the expiration marker are not stored. It
                    // returns early, skipping the check at the end of this method.
                    if (diffLogin) {
                        PayMoreUtil.INSTANCE.showVipTime(context, vip, endTime, adEndTime, vipInfoView, noAdTimeView);
                        // VIP values above 1 except 4 count as VIP: 2, 3, 5 and 6 qualify, while
                        // 0, 1 and 4 do not.
                        if (vip > 1 && vip != 4) {
                            VipStateChecker.setVipType(context, vip);
                            SpAesUtil.getInstance().setIsVip(context, true);
                            if (fromPay) {
                                // Removing any queued 14 first means several successes produce
                                // only one reopen.
                                handler.removeMessages(14);
                                handler.sendEmptyMessage(14);
                            }
                            if (TicketHelper.selectedTicket != null) {
                                TicketHelper.selectedTicket = null;
                            }
                        }
                        setLoading(false);
                        return;
                    }
                    // Any flag other than 1 leaves stored VIP data untouched.
                    if (flag != 1) {
                        Log.d("PayMoreCountsFragment", "先不管");
                        setLoading(false);
                    } else {
                        SpAesUtil.getInstance().putInt(userInfoPrefs, "USER_V001", vip);
                        VipStateChecker.setVipEndTime(context, endTime);
                        VipStateChecker.setAdEndTime(context, adEndTime);
                        Log.d("PayMoreCountsFragment", "无其他设备登录该账号");
                        // Remaining days are taken from the later of the VIP end and the ad end,
                        // both epoch seconds that are scaled to milliseconds. If neither is
                        // positive, 0 is reported.
                        int max = Math.max(GameUtil.stringToInt(endTime), GameUtil.stringToInt(adEndTime));
                        if (max > 0) {
                            long endMillis = max * 1000L;
                            long currentMillis = GameUtil.stringToInt(current) * 1000L;
                            BiManager.setVipRemainingDays(TimeUtil.getDaysBetween(endMillis, currentMillis));
                        } else {
                            BiManager.setVipRemainingDays(0);
                        }
                        PayMoreUtil.INSTANCE.showVipTime(context, vip, endTime, adEndTime, vipInfoView, noAdTimeView);
                        if (vip > 1 && vip != 4) {
                            SpAesUtil.getInstance().setVipType(context, vip);
                            SpAesUtil.getInstance().setIsVip(context, true);
                            try {
                                // The difference is in seconds: an end 300,000 s after current is
                                // about 3.47 days, above the 3-day threshold, so the expiration
                                // marker is reset to 0. Non-numeric times throw and skip this
                                // step.
                                int diffTime = Math.abs(Integer.parseInt(endTime) - Integer.parseInt(current));
                                double diffDays = diffTime * 1.0 / 86400.0;
                                boolean diffResult = diffDays > 3.0;
                                Log.d("PayMoreCountsFragment",
                                        "diffTime = " + diffTime + ", result = " + diffDays + ", diffResult = " + diffResult);
                                if (diffResult) {
                                    userInfoPrefs.edit()
                                            .putInt(SpAesUtil.getInstance().getRid(context) + "HASEXPIRATION", 0)
                                            .apply();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (TicketHelper.selectedTicket != null) {
                                TicketHelper.selectedTicket = null;
                            }
                        }
                        setLoading(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("PayMoreCountsFragment", "json exception");
                    setLoading(false);
                }
                // Runs after both the normal path and a JSON error, so a purchase without login
                // still sends message 14 even when the reply could not be parsed.
                if (fromPay && !userStatus) {
                    handler.removeMessages(14);
                    handler.sendEmptyMessage(14);
                }
            }
        });
    }

    /**
     * Appends one {id, num: 1} entry for a checked non-countable order. Cycle (107) and no-ad
     * (103) orders never get a tid. Other orders get the discount's tid when the coupon card is
     * visible and the discount covers the subtype, which also sets useDiscountStrategy. Without a
     * visible card, they get the ticket id remembered by TicketHelper, unless that id is -1.
     */
    public final void addOrderJson(OrderItem orderItem, JSONArray array) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", orderItem.getId());
            object.put("num", 1);
            boolean isNoAdOrder = TextUtils.equals(orderItem.getOrderType(), "103");
            if (!TextUtils.equals(orderItem.getOrderType(), "107")) {
                if (!isNoAdOrder && hasPangolinDiscount && discountCouponLayout.getVisibility() == View.VISIBLE) {
                    DiscountInfo discountInfo = DiscountHelper.getDiscountInfo(context);
                    if (discountInfo != null && DiscountHelper.isDiscountAvailable(context, Integer.parseInt(orderItem.getSubType()))) {
                        useDiscountStrategy = true;
                        object.put("tid", discountInfo.getTid());
                    }
                } else if (!isNoAdOrder) {
                    SelectedTicket selectedTicket = TicketHelper.selectedTicket;
                    if (selectedTicket != null) {
                        long selectedTicketId = selectedTicket.ticketId;
                        if (selectedTicketId != -1L) {
                            object.put("tid", selectedTicketId);
                        }
                    }
                }
            }
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示免费试用领取失败的提示
     */
    public final void showFreeTrialToast(int returnCode) {
        // Maps codes 1, 2 and 3 to their trial messages; 0 and any code outside 0..3 show nothing.
        // Toast failures are caught so the click handling continues.
        if (returnCode >= 0 && returnCode <= 3) {
            int msg;
            if (returnCode == 1) {
                msg = R.string.free_trial_toast_1;
            } else if (returnCode == 2) {
                msg = R.string.free_trial_toast_2;
            } else if (returnCode == 3) {
                msg = R.string.free_trial_toast_3;
            } else {
                msg = 0;
            }
            if (msg > 0) {
                try {
                    ToastUtil2.showToast(context, msg, ToastUtil2.toastDuration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the PayBean for the checked order, starting from createPayBean and then adjusting
     * prices. A cycle order takes its price from PU and has the agreement checkbox reset and
     * shown. A batch total replaces the total price. Otherwise a chosen ticket keeps the ticket
     * price; a visible coupon card gives the discount price, and any other order except no-ad ones
     * goes through TicketHelper. Returns null when no order is checked.
     */
    public final PayBean getPayBean() {
        OrderItem orderItem = findCheckedOrder();
        PayBean payBean = createPayBean();
        if (orderItem != null && payBean != null) {
            payBean.setBatchOrder(getBatchOrderInfo());
            String payPrice = payBean.getPayPrice();
            // Because updatePriceView calls this method, every price refresh while a cycle order
            // is checked unticks the agreement box again; the pay click then requires it to be
            // ticked.
            if (TextUtils.equals(orderItem.getOrderType(), "107")) {
                String cyclePrice = PU.getCyclePayPrice(context, orderItem);
                payBean.setTotalPrice(cyclePrice);
                payBean.setPayPrice(cyclePrice);
                protocolCheckBox.setChecked(false);
                protocolCheckBox.setVisibility(View.VISIBLE);
                return payBean;
            }
            // A non-zero batch total replaces only the total price; the pay price from
            // createPayBean is kept.
            if (batchPrice != 0.0F) {
                payBean.setTotalPrice(new DecimalFormat("#.##").format(batchPrice));
            } else {
                // With a ticket applied, the coupon card is hidden so that the discount and the
                // ticket are never combined.
                if (checkedTicketBean != null) {
                    discountCouponLayout.setVisibility(View.GONE);
                    return payBean;
                }
                boolean isNoAdOrder = TextUtils.equals(orderItem.getOrderType(), "103");
                // No-ad (103) orders and a null price keep the PayBean's price unchanged.
                if (payPrice != null && !isNoAdOrder) {
                    if (hasPangolinDiscount && discountCouponLayout.getVisibility() == View.VISIBLE) {
                        payPrice = DiscountHelper.getDiscountPrice(context, orderItem);
                    } else {
                        payPrice = TicketHelper.getPriceWithTicket(Float.parseFloat(payPrice));
                    }
                }
                payBean.setPayPrice(payPrice);
            }
            Log.d("PayMoreCountsFragment", "getPayBean: " + payBean);
            return payBean;
        }
        return null;
    }

    /**
     * Makes the tapped order the only checked one across both lists. It unchecks and zeroes the
     * counts of every item in both adapters, then checks the tapped one and redraws both.
     * Countable orders are not selected this way and return null.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final OrderItem selectOrder(BaseRecyclerAdapter<OrderItem> adapter,
            BaseRecyclerAdapter<OrderItem> otherAdapter, int position) {
        List<OrderItem> list = new ArrayList<>();
        if (adapter != null) {
            list = adapter.getDatas();
        }
        List<OrderItem> otherList = new ArrayList<>();
        if (otherAdapter != null) {
            otherList = otherAdapter.getDatas();
        }
        OrderItem selected = list.get(position);
        // Countable orders change through add and reduce buttons, so a tap on the card itself
        // leaves everything as it was.
        if (selected.isCountable()) {
            return null;
        }
        for (OrderItem orderItem : list) {
            orderItem.setChecked(false);
            orderItem.setCount(0);
        }
        for (OrderItem orderItem : otherList) {
            orderItem.setChecked(false);
            orderItem.setCount(0);
        }
        selected.setChecked(true);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (otherAdapter != null) {
            otherAdapter.notifyDataSetChanged();
        }
        return selected;
    }

    /**
     * Builds the pay flag as the checked order id with the ticket id appended; for example, order
     * "12" with ticket "345" gives "12345". An empty order id shows an error toast and returns
     * null.
     */
    public final String getPayFlag() {
        Log.d("PayMoreCountsFragment", "getPayFlag");
        String flag = findCheckedOrder().getId();
        Log.d("PayMoreCountsFragment", "orderId = " + flag);
        if (TextUtils.isEmpty(flag)) {
            ToastUtil.showText(context, ResUtil.getString(context, R.string.pay_over_exception2));
            return null;
        }
        Ticket ticket = checkedTicketBean;
        if (ticket != null) {
            String checkedTicketId = ticket.getTicketId();
            Log.d("PayMoreCountsFragment", "length = " + checkedTicketId.length());
            Log.d("PayMoreCountsFragment", "ticketId = " + checkedTicketId);
            flag = flag + checkedTicketId;
        }
        Log.d("PayMoreCountsFragment", "flag = " + flag);
        return flag;
    }

    /**
     * Recomputes everything that depends on the selection: the coupon card, the pay button text
     * and the order's price description. The card runs first because getPayBean reads its
     * visibility. The description is rewritten per day, per month or as "仅需￥x/天" depending on
     * AdSwitch, and both lists are redrawn. With no checked order, the button text is left as it
     * was.
     */
    public final void updatePriceView() {
        showDiscountCouponView();
        PayBean payBean = getPayBean();
        OrderItem orderItem = findCheckedOrder();
        String payPrice;
        if (payBean == null) {
            // Without a PayBean the price falls back to "0", but the button is only updated when
            // an order is checked.
            payPrice = "0";
        } else {
            payPrice = payBean.getPayPrice();
        }
        if (payPrice != null && orderItem != null) {
            surePayView.setText(context.getString(R.string.sure_for_pay).concat("￥").concat(payPrice));
            // Stops after the button text when a ticket is set but fits no listed order, or when
            // the order has no price description to rewrite.
            if (checkedTicketBean != null && !isTicketSupported() || TextUtils.isEmpty(orderItem.getPriceDesc())) {
                return;
            }
            priceFormat.setRoundingMode(RoundingMode.HALF_UP);
            String days = orderItem.getDays();
            // Per-day example: pay price 30 over 30 days gives 1, shown as "1/天".
            float perDay = Float.parseFloat(payPrice) / Float.parseFloat(days);
            if (AdSwitch.isShowPricePerDay()) {
                orderItem.setPriceDesc(priceFormat.format(perDay) + "/天");
            } else if (AdSwitch.isShowPricePerMonth()) {
                // Months are whole 30-day blocks, rounded down: 365 days gives 12, so 68 gives
                // 5.67, shown as "5.7/月" with one decimal and a dot separator.
                float perMonth = Float.parseFloat(payPrice) / (int) (Float.parseFloat(days) / 30.0F);
                DecimalFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                format.setRoundingMode(RoundingMode.HALF_UP);
                orderItem.setPriceDesc(format.format(perMonth) + "/月");
            } else {
                orderItem.setPriceDesc("仅需￥" + priceFormat.format(perDay) + "/天");
            }
            Log.d("PayMoreCountsFragment", "initOrderInfoData: notifyDataSetChanged");
            orderAdapter.notifyDataSetChanged();
            if (noAdOrderAdapter != null) {
                noAdOrderAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts the PayBean from the checked order's list price and applies the ticket if it fits the
     * list. For example, price "30" with a type 3 ticket (full 20, reduce 5) gives pay "25.00",
     * reduce "5.00" and total "30". Without a ticket, it gives pay "30.00" and an empty reduce. It
     * also resets and sets the one-yuan flags.
     */
    public final PayBean createPayBean() {
        OrderItem orderItem = findCheckedOrder();
        if (orderItem == null) {
            return null;
        }
        useOneYuanTicket = false;
        String price = orderItem.getPrice();
        boolean ticketSupported = isTicketSupported();
        Log.d("PayMoreCountsFragment", "orderCurrentPrice = " + price + ", " + ticketSupported);
        if (checkedTicketBean != null && ticketSupported) {
            float originalPrice = Float.parseFloat(price);
            float ticketPrice = getPriceAfterTicket(checkedTicketBean, originalPrice);
            float reduce = originalPrice - ticketPrice;
            String reducePrice = "0";
            // A ticket price of exactly 0 is written as "0" rather than "0.00", and the reduce
            // price stays "0" when nothing is taken off.
            String payPrice = ticketPrice != 0.0F ? formatPrice(ticketPrice) : "0";
            if (reduce != 0.0F) {
                reducePrice = formatPrice(reduce);
            }
            Ticket ticket = checkedTicketBean;
            // Type 4 tickets are never treated as one-yuan, even if their id matches.
            if (ticket != null && ticket.getTicketType() != 4 && Ticket.isOneYuanTicket(checkedTicketBean.getTicketId())) {
                useOneYuanTicket = true;
                oneYuanTicket = checkedTicketBean;
            }
            return new PayBean(payPrice, reducePrice, price);
        }
        Log.d("PayMoreCountsFragment", "orderCurrentPrice = " + price);
        String payPrice = String.format(Locale.ENGLISH, "%.2f", Float.valueOf(Float.parseFloat(price)));
        return new PayBean(payPrice, "", price);
    }

    /**
     * Rebuilds ticketList from the response using parcel copies. A null response leaves the list
     * empty. A failed copy stops the loop, leaving the tickets copied so far.
     */
    public final void parseTicketList(TicketResponse response) {
        LogUtil.d("PayMoreCountsFragment", "getTicketBeanList = " + response);
        ticketList.clear();
        if (response == null) {
            return;
        }
        List<Ticket> list = response.getTicketList();
        if (list != null && list.size() != 0) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    ticketList.add((Ticket) cloneParcelable(list.get(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up a ticket by id in ticketList and returns the first match or null. Whenever the id
     * is non-empty, ticketId is cleared afterwards, so the caller's ticket is applied at most
     * once.
     */
    public final Ticket getTicketFromId(String id) {
        Log.d("PayMoreCountsFragment", "getTicketFromId: ticketId = " + id);
        Ticket result = null;
        if (!TextUtils.isEmpty(id)) {
            if (ticketList != null) {
                for (Ticket ticket : ticketList) {
                    Log.d("PayMoreCountsFragment", "getTicketFromId id = " + ticket.getTicketId());
                    if (id.equals(ticket.getTicketId())) {
                        result = ticket;
                        break;
                    }
                }
            }
            ticketId = null;
        }
        return result;
    }

    /**
     * Fetches the user's tickets and decides how to apply them. Without a network connection, it
     * only dismisses the page loader. On success, it decrypts and parses the reply and keeps it in
     * ticketResponse. A caller-supplied ticketId is looked up and applied if usable; otherwise
     * tickets are evaluated for the checked order by refreshTicketView. A failed request hides the
     * spinner but leaves the page loader as it was.
     */
    public final void requestTickets() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            pageLoader.dismiss();
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String params = RequestParamBuilder.getInstance().build(sharedPreferences, context);
        setLoading(true);
        String content = AES.encrypt(params);
        LogUtil.d("PayMoreCountsFragment", "getTicketToServer content = " + content);
        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, content, new HttpClient.HttpCallback() {
            @Override
            public void onFailed(String error) {
                setLoading(false);
                Log.d("PayMoreCountsFragment", "onfalied = " + error);
                Log.d("PayMoreCountsFragment", ResUtil.getString(context, R.string.server_exception));
            }

            @Override
            public void onSuccess(String response) {
                setLoading(false);
                pageLoader.dismiss();
                Log.d("PayMoreCountsFragment", "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        String decrypted = PU.decrypt(response, CommonData.AESKey, "utf-8");
                        Log.d("PayMoreCountsFragment", "content = " + decrypted);
                        ticketResponse = MyTicketActivity.parseTicketResponse(decrypted);
                        Log.d("PayMoreCountsFragment",
                                "mResponseBean = " + ticketResponse + ", " + from + ", " + checkedTicketBean);
                        // Tickets are reapplied unless the page came from the ticket picker with a
                        // ticket already chosen.
                        if (!TextUtils.equals("MyTicketActivity", from)
                                || TextUtils.equals("MyTicketActivity", from) && checkedTicketBean == null) {
                            if (!TextUtils.isEmpty(ticketId)) {
                                checkedTicketBean = null;
                                parseTicketList(ticketResponse);
                                Ticket ticket = getTicketFromId(ticketId);
                                // A ticket found but not usable is ignored; applyCheckedTicket
                                // then does nothing, because checkedTicketBean stays null.
                                if (ticket != null && ticket.isCanUse()) {
                                    checkedTicketBean = ticket;
                                }
                                applyCheckedTicket(true);
                            } else {
                                refreshTicketView(ticketResponse);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("PayMoreCountsFragment", "exception = " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Updates local VIP state after a success by order type: 102 and 107 become type 3, 103
     * becomes 5, 104 becomes 6, and anything else becomes 0. A cycle order also sets cycle status
     * 1, so goPay then blocks further purchases. The header is redrawn, the VIP cache cleared and
     * the remembered ticket dropped. With no checked order, only the ticket is dropped.
     */
    public final void handlePayResult() {
        OrderItem orderItem = findCheckedOrder();
        if (orderItem != null) {
            String orderType = orderItem.getOrderType();
            Log.d("PayMoreCountsFragment", "handlePayResult orderType = " + orderType);
            int vipType;
            if (TextUtils.equals(orderType, "102") || TextUtils.equals(orderType, "107")) {
                vipType = 3;
            } else if (TextUtils.equals(orderType, "103")) {
                vipType = 5;
            } else if (TextUtils.equals(orderType, "104")) {
                vipType = 6;
            } else {
                vipType = 0;
            }
            SpAesUtil.getInstance().setVipType(context, vipType);
            SpAesUtil.getInstance().setIsVip(context, true);
            if (TextUtils.equals(orderType, "107")) {
                SpM.putInt(context, "USERINFO", "cycle_payment_status", 1);
            }
            // The host's VIP state is refreshed only when the fragment is attached to
            // MainActivity.
            if (context instanceof MainActivity) {
                ((MainActivity) context).refreshVipState();
            }
            statusChanged();
            VipStateChecker.clearCache();
        }
        if (TicketHelper.selectedTicket != null) {
            TicketHelper.selectedTicket = null;
        }
    }

    /**
     * Applies checkedTicketBean to the page. If no listed order accepts the ticket, it is dropped
     * with a toast. With orderItemCheck true, the check moves to the first non-cycle order named
     * by the ticket; when none qualifies, the ticket is dropped and the previously checked
     * position is restored. Finally, the ticket label and prices are refreshed. Exceptions are
     * swallowed so a malformed ticket cannot crash the page.
     */
    public final void applyCheckedTicket(boolean orderItemCheck) {
        try {
            Log.d("PayMoreCountsFragment", "checkedTicketBean = " + checkedTicketBean);
            if (checkedTicketBean == null) {
                return;
            }
            if (!isTicketSupported()) {
                if (ticketLayout != null) {
                    ticketLayout.setVisibility(View.GONE);
                }
                ToastUtil.showText(context, ResUtil.getString(context, R.string.can_not_use_free_multi));
                return;
            }
            Log.d("PayMoreCountsFragment", "orderItemCheck = " + orderItemCheck);
            if (orderItemCheck) {
                if (orderAdapter != null) {
                    List<OrderItem> datas = orderAdapter.getDatas();
                    boolean support = false;
                    int checkedPosition = 0;
                    // Remembers the last checked position before clearing all checks, so it can be
                    // restored if the ticket fits no order.
                    for (int i = 0; i < datas.size(); i++) {
                        OrderItem orderItem = datas.get(i);
                        if (orderItem.isChecked()) {
                            checkedPosition = i;
                        }
                        orderItem.setChecked(false);
                    }
                    // Only the main list is searched, and cycle orders are skipped even if the
                    // ticket names them.
                    if (checkedTicketBean.getOrderIdList().size() > 0) {
                        for (int i = 0; i < datas.size(); i++) {
                            OrderItem orderItem = datas.get(i);
                            String orderId = orderItem.getId();
                            if (!TextUtils.equals("107", orderItem.getOrderType()) && checkedTicketBean.getOrderIdList().contains(orderId)) {
                                Log.d("PayMoreCountsFragment", "support order = " + orderItem);
                                checkItemPosition = i;
                                orderItem.setChecked(true);
                                support = true;
                                break;
                            }
                        }
                    }
                    Log.d("PayMoreCountsFragment", "checkedPosition = " + checkedPosition + ",support=" + support);
                    // Position 0 is restored if nothing was checked before, as long as the list is
                    // not empty.
                    if (!support) {
                        checkedTicketBean = null;
                        if (ticketLayout != null) {
                            ticketLayout.setVisibility(View.GONE);
                        }
                        ToastUtil.showText(context, ResUtil.getString(context, R.string.can_not_use_free_multi));
                        if (datas.size() > checkedPosition) {
                            datas.get(checkedPosition).setChecked(true);
                        }
                    }
                    orderAdapter.notifyDataSetChanged();
                    // Scrolling is posted so that it runs after the adapter has laid out the new
                    // state.
                    orderRecyclerView.post(() -> orderRecyclerView.scrollToPosition(checkItemPosition));
                }
            }
            // For a type 3 ticket whose threshold exceeds the order price, this drops the ticket
            // again before the prices are recomputed.
            showTicketInfo(true);
            updatePriceView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard using the tapped view's window token; this is done before going back.
     */
    public final void hideSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d("PayMoreCountsFragment", "imm = " + inputMethodManager);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Parses the price JSON and rebuilds both the order list and the pay channel buttons. It does
     * nothing while the host activity is finishing.
     */
    public final void applyOrderJson(String orders) {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        initOrderInfoData(PU.parseOrderList(orders));
        initPayTypes();
    }

    /**
     * Rebuilds the order lists from parsed data. It filters out types 100 and 101, no-ad orders
     * the user may not see, and cycle orders when cycle status is 2. It writes price descriptions,
     * decides which order is checked and splits no-ad orders into their own list when configured.
     * A null list means a parse failure and shows a server error. Afterwards, it refreshes the
     * selection-dependent views and, without a caller ticket id, reapplies the current ticket.
     */
    public final void initOrderInfoData(List<OrderItem> list) {
        if (list == null) {
            setLoading(false);
            ToastUtil.showText(context, ResUtil.getString(context, R.string.server_exception));
            return;
        }
        hasCountOrder = false;
        OrderItem checkedOrder = findCheckedOrder();
        String checkedOrderId;
        if (checkedOrder != null) {
            checkedOrderId = checkedOrder.getId();
        } else {
            checkedOrderId = null;
        }
        noAdOrders.clear();
        ArrayList<OrderItem> orders = new ArrayList<>();
        boolean hasChecked = false;
        for (int i = 0; i < list.size(); i++) {
            OrderItem orderItem = list.get(i);
            String orderType = orderItem.getOrderType();
            // No-ad (103) orders are listed only if canShowNoAdOrder allows them.
            if (!TextUtils.equals(orderType, "101") && !TextUtils.equals(orderType, "100")
                    && (!TextUtils.equals(orderType, "103") || canShowNoAdOrder())) {
                int cycleStatus = SpM.getInt(context, "USERINFO", "cycle_payment_status", 0);
                boolean isCyclePay = TextUtils.equals(orderType, "107");
                // A cycle order only changes the renew-manager entry here; its price text comes
                // from its own fields.
                if (cycleStatus != 2 || !isCyclePay) {
                    if (isCyclePay) {
                        PayConfig payConfig = AppConfigManager.getPayConfig(context);
                        if (payConfig != null && payConfig.getCycleConfig() != null && payConfig.getCycleConfig().getShowRenewManager() == 1) {
                            renewManagerView.setVisibility(View.VISIBLE);
                            BiReport.builder().exposureView(getBiTitle(), getBiTitle() + "-续费管理");
                        }
                    } else {
                        // Non-cycle descriptions start from the discount price, except subtype 4
                        // of type 102, which always uses its list price.
                        String price = DiscountHelper.getDiscountPrice(context, orderItem);
                        if (TextUtils.equals(orderItem.getSubType(), "4") && TextUtils.equals(orderItem.getOrderType(), "102")) {
                            price = orderItem.getPrice();
                        }
                        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
                        String days = orderItem.getDays();
                        if (AdSwitch.isShowPricePerDay()) {
                            float perDay = Float.parseFloat(price) / Float.parseFloat(days);
                            orderItem.setPriceDesc(priceFormat.format(perDay) + "/天");
                        } else if (AdSwitch.isShowPricePerMonth()) {
                            float perMonth = Float.parseFloat(price) / (int) (Float.parseFloat(days) / 30.0F);
                            DecimalFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                            format.setRoundingMode(RoundingMode.HALF_UP);
                            orderItem.setPriceDesc(format.format(perMonth) + "/月");
                        }
                    }
                    // With a requested type, orders of another type are checked when their subtype
                    // equals that number. Orders of that type are checked by matching subtype, or,
                    // without a requested subtype, only the first one is checked.
                    int checkOrderType = this.checkOrderType;
                    if (checkOrderType != -1) {
                        if (checkOrderType != Integer.parseInt(orderItem.getOrderType())) {
                            if (!isCyclePay) {
                                orderItem.setChecked(TextUtils.equals(orderItem.getSubType(), String.valueOf(this.checkOrderType)));
                            }
                        } else {
                            int checkOrderSubType = this.checkOrderSubType;
                            if (checkOrderSubType != -1) {
                                if (checkOrderSubType == Integer.parseInt(orderItem.getSubType())) {
                                    orderItem.setChecked(true);
                                    hasChecked = true;
                                }
                            } else {
                                orderItem.setChecked(!hasChecked);
                                if (!hasChecked) {
                                    hasChecked = true;
                                }
                            }
                        }
                    } else if (!TextUtils.isEmpty(checkedOrderId)) {
                        // Without a request, the order checked before the reload is re-checked by
                        // id, so a price refresh keeps the user's choice.
                        if (TextUtils.equals(checkedOrderId, orderItem.getId())) {
                            orderItem.setChecked(true);
                            hasChecked = true;
                        }
                    } else if (i != 0) {
                        // With neither a request nor a previous choice, only the item at index 0
                        // of the parsed list is checked, with count 1 if it is countable.
                        orderItem.setChecked(false);
                    } else {
                        if (orderItem.isCountable()) {
                            orderItem.setCount(1);
                        }
                        orderItem.setChecked(true);
                        hasChecked = true;
                    }
                    if (orderItem.isChecked()) {
                        checkItemPosition = i;
                    }
                    // In separate mode, no-ad orders go to their own adapter and do not count
                    // toward hasCountOrder.
                    if (AdSwitch.isNoAdOrderSeparate() && TextUtils.equals(orderType, "103")) {
                        noAdOrders.add(orderItem);
                    } else {
                        orders.add(orderItem);
                        if (orderItem.isCountable()) {
                            hasCountOrder = true;
                        }
                    }
                }
            }
        }
        // If nothing was checked by the rules above, the first parsed entry is marked checked.
        if (!hasChecked && !list.isEmpty()) {
            list.get(0).setChecked(true);
        }
        if (orderAdapter != null) {
            orderAdapter.setHasCountItem(hasCountOrder);
            orderAdapter.upDateData(orders);
            if (noAdOrderAdapter != null) {
                noAdOrderAdapter.upDateData(noAdOrders);
            }
            OrderItem orderBean = findCheckedOrder();
            Log.d("PayMoreCountsFragment", "orderBean = " + orderBean);
            if (orderBean != null) {
                surePayView.setText(context.getString(R.string.sure_for_pay).concat("￥")
                        .concat(orderBean.getPrice()));
            }
            // The selection handling runs with fromInit true, so the ticket is not re-evaluated
            // here; applyCheckedTicket or requestTickets does that.
            orderItemSelected(orderBean, true);
            updatePriceView();
            Log.d("PayMoreCountsFragment", "initOrderInfoData: checkItemPosition = " + checkItemPosition);
            orderRecyclerView.post(() -> orderRecyclerView.scrollToPosition(checkItemPosition));
            if (orderBean != null && !TextUtils.isEmpty(orderBean.getId())) {
                StatisticBeanBuilder.getInstance().builder().setEventId(132).setPriKey1(Integer.parseInt(orderBean.getId())).buildExposure().send(context);
            }
        }
        // While a caller ticket id is pending, requestTickets applies the ticket after looking it
        // up.
        if (TextUtils.isEmpty(ticketId)) {
            applyCheckedTicket(true);
        }
    }

    /**
     * Wires the main order list, and the no-ad list when it is shown separately, with click
     * handlers. A card tap selects a single order across both lists and refreshes tickets and
     * prices. The add and reduce buttons change the quantities of countable orders. Both lists
     * scroll horizontally.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void initOrderRecyclerView() {
        ArrayList<OrderItem> list = new ArrayList<>();
        orderAdapter = new OrderAdapter(context, R.layout.item_order_layout, list);
        orderAdapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selection clears both adapters, so the other list loses its check when an order
                // here is tapped.
                OrderItem orderItem = selectOrder(orderAdapter, noAdOrderAdapter, position);
                if (orderItem != null && !orderItem.isCountable()) {
                    orderAdapter.notifyDataSetChanged();
                    orderForBI(orderItem);
                    hasPangolinDiscount = DiscountHelper.hasDiscount(context);
                    // Auto-selection of tickets is skipped while a discount exists or TicketHelper
                    // holds a ticket.
                    skipAutoTicket = hasPangolinDiscount || TicketHelper.selectedTicket != null;
                    orderItemSelected(orderItem, false);
                    showDiscountCouponView();
                    updatePriceView();
                }
            }

            @Override
            public void onAddClick(View view, int position) {
                // Items with count 0 lose their check, so a single checked card does not stay
                // checked next to quantity purchases. The tapped item is checked exactly while its
                // count is above 0; for example, 0 becomes 1 and checked.
                List<OrderItem> datas = orderAdapter.getDatas();
                for (OrderItem orderItem : datas) {
                    if (orderItem.getCount() == 0) {
                        orderItem.setChecked(false);
                    }
                }
                OrderItem orderItem = datas.get(position);
                orderItem.setCount(orderItem.getCount() + 1);
                orderItem.setChecked(orderItem.getCount() > 0);
                orderAdapter.notifyDataSetChanged();
                updatePriceView();
            }

            @Override
            public void onReduceClick(View view, int position) {
                List<OrderItem> datas = orderAdapter.getDatas();
                for (OrderItem orderItem : datas) {
                    if (orderItem.getCount() == 0) {
                        orderItem.setChecked(false);
                    }
                }
                OrderItem orderItem = datas.get(position);
                int count = orderItem.getCount();
                // At count 0 there is nothing to reduce: the item is unchecked and the method
                // returns without redrawing or repricing.
                if (count == 0) {
                    orderItem.setChecked(false);
                    return;
                }
                orderItem.setCount(count - 1);
                orderItem.setChecked(orderItem.getCount() > 0);
                orderAdapter.notifyDataSetChanged();
                updatePriceView();
            }
        });
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        orderRecyclerView.setAdapter(orderAdapter);
        if (AdSwitch.isNoAdOrderSeparate()) {
            // The no-ad list and its header only exist in the separate layout inflated by
            // onCreateView.
            RecyclerView noAdRecyclerView = (RecyclerView) rootView.findViewById(R.id.no_ad_order_recycle_view);
            noAdRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            View onlyOpenNoAd = rootView.findViewById(R.id.only_open_no_ad);
            noAdRecyclerView.setVisibility(View.VISIBLE);
            onlyOpenNoAd.setVisibility(View.VISIBLE);
            noAdOrderAdapter = new OrderAdapter(context, R.layout.item_order_layout, list);
            noAdRecyclerView.setAdapter(noAdOrderAdapter);
            noAdOrderAdapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    OrderItem orderItem = selectOrder(noAdOrderAdapter, orderAdapter, position);
                    if (orderItem != null && !orderItem.isCountable()) {
                        orderAdapter.notifyDataSetChanged();
                        orderForBI(orderItem);
                        hasPangolinDiscount = DiscountHelper.hasDiscount(context);
                        skipAutoTicket = hasPangolinDiscount || TicketHelper.selectedTicket != null;
                        orderItemSelected(orderItem, false);
                        showDiscountCouponView();
                        updatePriceView();
                    }
                }

                @Override
                public void onAddClick(View view, int position) {
                    List<OrderItem> datas = noAdOrderAdapter.getDatas();
                    for (OrderItem orderItem : datas) {
                        if (orderItem.getCount() == 0) {
                            orderItem.setChecked(false);
                        }
                    }
                    OrderItem orderItem = datas.get(position);
                    orderItem.setCount(orderItem.getCount() + 1);
                    orderItem.setChecked(orderItem.getCount() > 0);
                    noAdOrderAdapter.notifyDataSetChanged();
                    updatePriceView();
                }

                @Override
                public void onReduceClick(View view, int position) {
                    List<OrderItem> datas = noAdOrderAdapter.getDatas();
                    for (OrderItem orderItem : datas) {
                        if (orderItem.getCount() == 0) {
                            orderItem.setChecked(false);
                        }
                    }
                    OrderItem orderItem = datas.get(position);
                    int count = orderItem.getCount();
                    if (count == 0) {
                        orderItem.setChecked(false);
                        return;
                    }
                    orderItem.setCount(count - 1);
                    orderItem.setChecked(orderItem.getCount() > 0);
                    noAdOrderAdapter.notifyDataSetChanged();
                    updatePriceView();
                }
            });
        }
    }

    /**
     * Rebuilds the pay channel buttons from the channel order info. Type 1 maps to the Alipay
     * button and type 2 to the WeChat button; each is checked by its isDefault flag, and the
     * checked one becomes currentPayChannel through payForBI. The stored ids are reset to -1
     * first, so a channel missing from the new info is not kept.
     */
    public final void initPayTypes() {
        PayTypeIds.aliPayId = -1;
        PayTypeIds.wxPayId = -1;
        AliOrderInfo orderInfo = AliPayManager.INSTANCE.getOrderInfo(context);
        Log.d("PayMoreCountsFragment", "initJdData: orderInfo=" + orderInfo);
        if (orderInfo != null && orderInfo.getPayTypes() != null) {
            for (AliOrderInfo.PayTypeItem payTypeItem : orderInfo.getPayTypes()) {
                int type = payTypeItem.getType();
                if (type == 1) {
                    aliPayButton.setChecked(payTypeItem.getIsDefault() == 1);
                    aliPayButton.setVisibility(View.VISIBLE);
                    PayTypeIds.aliPayId = payTypeItem.getId();
                    aliPayChannel = new PayChannel(context.getString(R.string.pay_type_alipay_1001), PayTypeIds.aliPayId, payTypeItem.getScene());
                    if (aliPayButton.isChecked()) {
                        payForBI(aliPayChannel);
                    }
                } else if (type == 2) {
                    wechatPayButton.setChecked(payTypeItem.getIsDefault() == 1);
                    wechatPayButton.setVisibility(View.VISIBLE);
                    PayTypeIds.wxPayId = payTypeItem.getId();
                    wechatPayChannel = new PayChannel(context.getString(R.string.wx), PayTypeIds.wxPayId, payTypeItem.getScene());
                    if (wechatPayButton.isChecked()) {
                        payForBI(wechatPayChannel);
                    }
                }
            }
        }
        // 未下发支付方式时默认使用支付宝
        if (PayTypeIds.aliPayId == -1 && PayTypeIds.wxPayId == -1) {
            // With no channel configured, Alipay is shown and selected with id 1.
            aliPayButton.setChecked(true);
            aliPayButton.setVisibility(View.VISIBLE);
            PayTypeIds.aliPayId = 1;
            aliPayChannel = new PayChannel(context.getString(R.string.pay_type_alipay_1001), PayTypeIds.aliPayId);
            payForBI(aliPayChannel);
        }
    }

    /**
     * Finds and wires every view. The integer tags set here route clicks through onClick: 1 back,
     * 2 pay, 6 member header, 11 free trial, 12 or 13 gift or share, and 14 ticket chooser. The
     * pay channel buttons, agreement checkbox and one-yuan views start hidden until the data
     * decides otherwise.
     */
    public final void initView() {
        backView = (ImageView) rootView.findViewById(R.id.pay_nav_back);
        backView.setOnClickListener(this);
        backView.setTag(Integer.valueOf(1));
        titleView = (TextView) rootView.findViewById(R.id.pay_nat_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        rootView.findViewById(R.id.contact_customer_service).setOnClickListener(this);
        cancelCycleView = (TextView) rootView.findViewById(R.id.tv_cancel_cycle_pay);
        cancelCycleView.setOnClickListener(this);
        giftView = (ImageView) rootView.findViewById(R.id.iv_gift);
        giftView.setOnClickListener(this);
        giftView.setTag(Integer.valueOf(12));
        boolean showShare = getIntent().getBooleanExtra("showShare", false);
        giftView.setVisibility(!showShare ? View.GONE : View.VISIBLE);
        int giftIcon;
        // The gift icon with tag 12 is used unless the share sign for this user is 12 or the gift
        // is not allowed; then tag 13 and the share icon are used.
        if (alipayPrefs.getInt("share_sign" + SpAesUtil.getInstance().getRid(context), -1) != 12 && PU.canShowGift(context)) {
            giftIcon = R.drawable.gift;
        } else {
            giftView.setTag(Integer.valueOf(13));
            giftIcon = R.drawable.share_awards;
        }
        giftView.setImageResource(giftIcon);
        memberLayout = (RelativeLayout) rootView.findViewById(R.id.ll_member);
        memberLayout.setTag(Integer.valueOf(6));
        memberLayout.setOnClickListener(this);
        userIconView = (ImageView) rootView.findViewById(R.id.icon_pay_main);
        sexView = (ImageView) rootView.findViewById(R.id.pay_iv_sex);
        userNameView = (TextView) rootView.findViewById(R.id.user_name);
        vipInfoView = (TextView) rootView.findViewById(R.id.user_vip_info);
        noAdTimeView = (TextView) rootView.findViewById(R.id.tv_no_ad_time);
        freeTrialView = (TextView) rootView.findViewById(R.id.tv_free_trial);
        freeTrialView.setOnClickListener(this);
        freeTrialView.setTag(Integer.valueOf(11));
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progress_layout);
        progressImage = (ImageView) rootView.findViewById(R.id.progerss_img);
        orderRecyclerView = (RecyclerView) rootView.findViewById(R.id.order_recycler_view);
        initOrderRecyclerView();
        surePayView = (TextView) rootView.findViewById(R.id.tv_sure_for_pay);
        surePayView.setTag(Integer.valueOf(2));
        surePayView.setOnClickListener(this);
        ticketLayout = (RelativeLayout) rootView.findViewById(R.id.ticket_layout);
        ticketLayout.setVisibility(View.GONE);
        chosenTicketView = (TextView) rootView.findViewById(R.id.tv_chosen_ticket);
        chosenTicketView.setTag(Integer.valueOf(14));
        chosenTicketView.setOnClickListener(this);
        aliPayButton = (RadioButton) rootView.findViewById(R.id.pay_type_ali);
        wechatPayButton = (RadioButton) rootView.findViewById(R.id.pay_type_wechat);
        ((RadioGroup) rootView.findViewById(R.id.rg_pay_type)).setOnCheckedChangeListener((group, checkedId) -> {
            // Switching the pay channel button updates currentPayChannel through payForBI.
            if (checkedId == R.id.pay_type_ali) {
                payForBI(aliPayChannel);
            } else if (checkedId == R.id.pay_type_wechat) {
                payForBI(wechatPayChannel);
            }
        });
        aliPayButton.setVisibility(View.GONE);
        wechatPayButton.setVisibility(View.GONE);
        protocolView = (TextView) rootView.findViewById(R.id.vip_user_protocol);
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolCheckBox = (CheckBox) rootView.findViewById(R.id.check_vip_protocol);
        // The checkbox only reports a tick; goPay's gate reads isChecked directly in onClick.
        protocolCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.d("PayMoreCountsFragment", "onCheckedChanged: " + buttonView + ", " + isChecked);
            if (isChecked) {
                BiReport.builder().clickView(getBiTitle(), getBiTitle() + "-开通前请同意");
            }
        });
        protocolCheckBox.setVisibility(View.GONE);
        oneYuanBuyLayout = (LinearLayout) rootView.findViewById(R.id.rl_one_yuan_buy);
        oneYuanBuyLayout.setVisibility(View.GONE);
        oneYuanArrow = (ImageView) rootView.findViewById(R.id.one_yuan_arrow);
        oneYuanArrow.setVisibility(View.GONE);
        timeStartOrRemainingView = (TextView) rootView.findViewById(R.id.time_start_or_remaining);
        timeStampView = (TextView) rootView.findViewById(R.id.time_stamp);
        jumpToBuyView = (TextView) rootView.findViewById(R.id.tv_jump_to_buy);
        cycleRuleView = (TextView) rootView.findViewById(R.id.cycle_pay_rule);
        renewManagerView = (TextView) rootView.findViewById(R.id.tv_cycle_pay_renew_manager);
        renewManagerView.setOnClickListener(this);
        discountCouponLayout = (RelativeLayout) rootView.findViewById(R.id.pangolin_intelligent_coupon);
    }

    /**
     * Login uses request code 1001, whose OK result resumes payment in onActivityResult.
     */
    public final void goLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", "pay_vip");
        startActivityForResult(intent, 1001);
        overrideTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Turns ticketList into the JSON handed to MyTicketActivity through its static setter. The
     * canUse flags computed by parseResponseBean are included, and a null order id list becomes an
     * empty array.
     */
    public final JSONArray ticketListToJson() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < ticketList.size(); i++) {
            JSONObject object = new JSONObject();
            Ticket ticket = ticketList.get(i);
            try {
                object.put("ticketId", ticket.getTicketId());
                object.put("reducePrice", ticket.getReducePrice());
                object.put("fullPrice", ticket.getFullPrice());
                object.put("fixedPrice", ticket.getFixedPrice());
                object.put("experienceDays", ticket.getExperienceDays());
                object.put("orderType", ticket.getOrderType());
                object.put("ticketDiscount", ticket.getTicketDiscount());
                object.put("ticketStartTime", ticket.getTicketStartTime());
                object.put("ticketEndTime", ticket.getTicketEndTime());
                object.put("ticketText", ticket.getTicketText());
                object.put("ticketType", ticket.getTicketType());
                object.put("canUse", ticket.isCanUse());
                object.put("rid", ticket.getRid());
                List<String> orderIds = ticket.getOrderIdList();
                JSONArray orderIdArray = new JSONArray();
                if (orderIds != null) {
                    for (int j = 0; j < orderIds.size(); j++) {
                        orderIdArray.put(orderIds.get(j));
                    }
                }
                object.put("orderIdList", orderIdArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }
        return array;
    }

    public final void printLog(Object message) {
    }

    /**
     * Shows the spinner and asks for a free trial. Both callbacks post message 9: received gives
     * 1, not received gives 2, and an error gives 3.
     */
    public final void requestFreeTrial() {
        setLoading(true);
        FTI.getInstance().requestFreeTrial(context, new FreeTrialCallback() {
            @Override
            public void onResult(boolean success, boolean received) {
                Message message = handler.obtainMessage(9);
                message.arg1 = received ? 1 : 2;
                handler.sendMessage(message);
            }

            @Override
            public void onError() {
                Message message = handler.obtainMessage(9);
                message.arg1 = 3;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Request 1000 is the ticket picker and 1001 is login. A picked ticket cancels automatic
     * ticket suppression, refreshes the coupon card and is applied without moving the order check.
     * A successful login resumes payment. Results other than OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("PayMoreCountsFragment", "requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            resultFrom = "MyTicketActivity";
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != 1000) {
                if (requestCode == 1001) {
                    sureForPay();
                }
            } else if (data != null) {
                parseTicketFromIntent(data);
                if (checkedTicketBean != null) {
                    skipAutoTicket = false;
                    showDiscountCouponView();
                }
                applyCheckedTicket(false);
            }
        }
    }

    /**
     * The context is cast to Activity, so this fragment must be attached to an activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (Activity) context;
    }

    /**
     * Handles clicks in two passes. Customer service, cancel-cycle and renew-manager are matched
     * by view id; every tagged view then goes through the tag switch. Views without a tag stop
     * after the first pass.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.contact_customer_service) {
            BiReport.builder().clickView(getBiTitle(), getBiTitle() + "-顶部右上角-联系客服icon");
            context.startActivity(new Intent(context, CustomerConsultActivity.class));
        } else if (id == R.id.tv_cancel_cycle_pay) {
            PU.cancelCyclePay(context);
        } else if (id == R.id.tv_cycle_pay_renew_manager) {
            BiReport.builder().clickView(getBiTitle(), getBiTitle() + "-续费管理icon");
            if (orderAdapter != null) {
                for (OrderItem orderItem : orderAdapter.getDatas()) {
                    if (TextUtils.equals(orderItem.getOrderType(), "107")) {
                        FragmentIdleHandler.INSTANCE.setCycleOrder(orderItem);
                        break;
                    }
                }
            }
            // The cycle management page opens only when a cycle order was found in the main list
            // and stored.
            if (FragmentIdleHandler.INSTANCE.getCycleOrder() != null) {
                context.startActivity(new Intent(context, CyclePayManagerActivity.class));
            }
        }
        if (view.getTag() == null) {
            return;
        }
        int tag = Integer.parseInt(view.getTag().toString());
        switch (tag) {
            case 1:
                printLog("BACK_TAG.....");
                hideSoftInput(view);
                ((Activity) context).onBackPressed();
                break;
            case 2:
                // Repeated pay taps within one second are ignored.
                if (GameUtil.isFastClick(1000)) {
                    return;
                }
                // A visible agreement checkbox, shown only for cycle orders, must be ticked before
                // paying.
                if (protocolCheckBox.getVisibility() == View.VISIBLE && !protocolCheckBox.isChecked()) {
                    UserAgreementUtil.showAgreeTip(context, protocolCheckBox);
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtil.showText(context, ResUtil.getString(context, R.string.umcsdk_network_error));
                    return;
                }
                sureForPay();
                break;
            case 6:
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtil.showText(context, ResUtil.getString(context, R.string.umcsdk_network_error));
                    return;
                }
                if (SpAesUtil.getInstance().isLoggedIn(context)) {
                    Intent intent = new Intent(context, UserCenterActivity.class);
                    context.startActivity(intent);
                    backFromUserCenter = true;
                    overrideTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else {
                    BiReport.builder().clickView(getBiTitle(), getBiTitle() + "-未登录");
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    overrideTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
                break;
            case 9:
                startActivity(new Intent(context, BenefitsActivity.class));
                overrideTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case 11: {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtil.showText(context, ResUtil.getString(context, R.string.umcsdk_network_error));
                    return;
                }
                SharedPreferences sharedPreferences = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
                // free_time above 0 means a trial was used before; when the trial status is 2, the
                // stored values are removed, but this click still uses the value read before
                // removal.
                int freeTime = sharedPreferences.getInt("free_time", 0);
                if (PU.getFreeTrialStatus(context) == 2) {
                    sharedPreferences.edit().remove("free_time").remove("free_time_change").apply();
                }
                BiReport.builder().clickView(getBiTitle(), getBiTitle() + "-免费试用");
                // An earlier trial that is still active shows message 1, and one that has ended
                // shows message 2; only a user with no earlier trial reaches the request.
                if (freeTime > 0) {
                    if (PU.isFreeTrialActive(context)) {
                        showFreeTrialToast(1);
                        break;
                    }
                    showFreeTrialToast(2);
                    break;
                }
                requestFreeTrial();
                break;
            }
            case 12:
                startActivity(new Intent(context, GiftActivity.class));
                overrideTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case 13: {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setComponent(new ComponentName(packageName, ShareActivity.class.getName()));
                startActivity(intent);
                break;
            }
            case 14: {
                // Re-evaluates ticket eligibility for the checked order without touching the
                // layout (fromClick true), then opens the picker only if any tickets exist.
                parseResponseBean(ticketResponse, true);
                if (ticketList != null && ticketList.size() > 0) {
                    Intent intent = new Intent(context, MyTicketActivity.class);
                    JSONArray array = ticketListToJson();
                    Log.d("PayMoreCountsFragment", "jsonArray = " + array.toString());
                    intent.putExtra("from", "PayMoreCountsActivity");
                    intent.putExtra("serverCurrentTime", ticketResponse.getServerCurrentTime());
                    MyTicketActivity.setTicketJson(array.toString());
                    startActivityForResult(intent, 1000);
                    overrideTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;
                }
                ToastUtil.showRes(context, R.string.no_other_used_ticket);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Prepares preferences, the loading dialog and the discount manager. It runs after onAttach,
     * so context is already set.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        packageName = context.getPackageName();
        userInfoPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        from = getIntent().getStringExtra("from");
        LogUtil.d("PayMoreCountsFragment", "onCreate from = " + from);
        alipayPrefs = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        userInfoPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        pageLoader = LoadingDialog.getInstance();
        isDataLoaded = false;
        PayStateManager.init(context);
        vipDiscountManager = new VipDiscountManager(context);
    }

    /**
     * Inflates the separate-list layout when no-ad orders get their own list, then wires the views
     * and loads data. initView must run before enterNeedRefresh, because the refresh writes into
     * the views it finds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        View view = inflater.inflate(AdSwitch.isNoAdOrderSeparate() ? R.layout.fragment_pay_more_counts_2
                : R.layout.fragment_pay_more_counts, container, false);
        if (view != null) {
            rootView = view;
        }
        LogUtil.d("PayMoreCountsFragment", "onCreateView: ");
        initView();
        enterNeedRefresh(getIntent());
        return rootView;
    }

    /**
     * Clears the static pay source and scene, and the remembered ticket, so the next page starts
     * clean, then stops the discount manager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("PayMoreCountsFragment", "onDestroy: ");
        PU.setPayFrom("");
        PU.setPayScene(0);
        if (TicketHelper.selectedTicket != null) {
            TicketHelper.selectedTicket = null;
        }
        vipDiscountManager.destroy();
    }

    /**
     * Records the current user id so that onResume can detect an account switch made elsewhere.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("PayMoreCountsFragment", "onPause: ");
        PageTracker.onPageEnd(context, 2);
        lastUserId = SpAesUtil.getInstance().getRid(context);
    }

    /**
     * Refreshes the header and, on a login change, account switch or return from the user center,
     * the order list. It drops the ticket when there is no user, the user id is "0", a caller
     * ticket id is pending or the account changed. Tickets are requested unless the picker just
     * returned one. Last, it resolves a WeChat payment made without login, by querying the result
     * or pulling VIP status.
     */
    @Override
    public void onResume() {
        Log.d("PayMoreCountsFragment", "onResume: ");
        PageTracker.onPageStart(2);
        super.onResume();
        StatisticBeanBuilder.getInstance().builder().setPriKey1(121000).setPriKey2(2).build().send(context);
        String userId = SpAesUtil.getInstance().getRid(context);
        // An account switch counts only when a previous id exists; a first login is detected by
        // the isLogin comparison instead.
        boolean userChanged = !TextUtils.isEmpty(lastUserId) && !TextUtils.equals(lastUserId, userId);
        statusChanged();
        if (isLogin != SpAesUtil.getInstance().isLoggedIn(context) || userChanged || backFromUserCenter) {
            backFromUserCenter = false;
            refreshOrderView();
        }
        refreshFreeTrialView();
        if (TextUtils.isEmpty(userId) || TextUtils.equals(userId, "0") || !TextUtils.isEmpty(ticketId) || userChanged) {
            if (ticketLayout != null) {
                ticketLayout.setVisibility(View.GONE);
            }
            from = null;
            checkedTicketBean = null;
            updatePriceView();
        }
        LogUtil.d("PayMoreCountsFragment", "onResume " + resultFrom + ", " + checkedTicketBean);
        // Tickets are refetched unless the picker just returned, or a ticket is already chosen
        // without coming from the picker.
        if (!TextUtils.equals("MyTicketActivity", resultFrom) && (checkedTicketBean == null || TextUtils.equals(from, "MyTicketActivity"))) {
            requestTickets();
        } else {
            resultFrom = "";
        }
        boolean payWithNoLogin = SpM.getBoolean(context, "alipay", "pay_aciton_with_no_login", false);
        Log.d("PayMoreCountsFragment", "onResume: isWXPay=" + PayManager.isWxPay);
        // needQueryResult decides between asking the channel for the last order's result and
        // pulling VIP state directly.
        if (payWithNoLogin && PayManager.isWxPay) {
            if (PayManager.needQueryResult) {
                PayManager.isQuerying = false;
                queryWxPayResult();
                PayManager.needQueryResult = false;
            } else {
                pullVipStatusFromServer();
            }
            PayManager.isWxPay = false;
        }
        PayManager.getInstance().setPayStarted(false);
    }

    /**
     * Shows or hides the page spinner and starts or stops its frame animation. The image's
     * drawable must be an AnimationDrawable. It does nothing before the views are found.
     */
    public final void setLoading(boolean loading) {
        if (progressLayout != null) {
            ImageView progressImage = this.progressImage;
            if (progressImage != null) {
                AnimationDrawable drawable = (AnimationDrawable) progressImage.getDrawable();
                if (loading) {
                    progressLayout.setVisibility(View.VISIBLE);
                    progressLayout.setFocusable(true);
                    drawable.start();
                } else {
                    progressLayout.setVisibility(View.GONE);
                    progressLayout.setFocusable(false);
                    drawable.stop();
                }
            }
        }
    }

    /**
     * Reports an order tap, dropping a repeat for the same order within 1000 ms. The abs call also
     * treats a clock moved backwards within a second as a repeat.
     */
    public final void orderForBI(OrderItem orderItem) {
        LogUtil.d("PayMoreCountsFragment", "orderForBI: " + orderItem);
        if (orderItem == null) {
            return;
        }
        if (orderClickTimes.containsKey(orderItem)) {
            long lastTime = orderClickTimes.get(orderItem).longValue();
            if (Math.abs(System.currentTimeMillis() - lastTime) < 1000L) {
                Log.d("PayMoreCountsFragment", "orderForBI: too fast in 1000ms");
                return;
            }
        }
        this.lastBiOrder = orderItem;
        orderClickTimes.put(orderItem, System.currentTimeMillis());
        BiReport.builder().putKey("da_activity", getBiTitle()).putKey("da_order_name", orderItem.getName()).putKey("da_order_id", orderItem.getId())
                .putKey("da_vip_type", PU.getVipTypeName(orderItem.getOrderType())).putKey("da_order_price", Float.parseFloat(orderItem.getPrice()))
                .putKey("da_view", orderItem.getName()).apply("da_click");
    }

    /**
     * Applies order-type rules after a selection. A cycle order (107) drops the ticket, shows its
     * rule text and forces Alipay with id 1, hiding WeChat. Other orders hide the cycle views and
     * show whichever channels have an id. Outside initialization, a no-ad order drops the ticket
     * and other orders re-check the ticket against the order.
     */
    public final void orderItemSelected(OrderItem orderItem, boolean fromInit) {
        if (orderItem == null) {
            return;
        }
        initProtocolView();
        String orderType = orderItem.getOrderType();
        LogUtil.d("PayMoreCountsFragment", "orderItemSelected: orderType=" + orderType);
        if (TextUtils.equals(orderType, "107")) {
            // 连续包月只支持支付宝
            cycleRuleView.setVisibility(View.VISIBLE);
            cancelCycleView.setVisibility(View.VISIBLE);
            if (ticketLayout != null) {
                ticketLayout.setVisibility(View.GONE);
            }
            checkedTicketBean = null;
            String cycleRule = orderItem.getCycleRule();
            if (PU.isShowCycleHelp(context)) {
                SpannableString helpText = HelpData.getInstance().getCycleRuleText(context);
                if (TextUtils.isEmpty(helpText)) {
                    cycleRuleView.setText(cycleRule);
                } else {
                    cycleRuleView.setText(helpText);
                    cycleRuleView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else {
                cycleRuleView.setText(cycleRule);
            }
            if (!aliPayButton.isChecked()) {
                payForBI(aliPayChannel);
            }
            aliPayButton.setChecked(true);
            aliPayButton.setVisibility(View.VISIBLE);
            wechatPayButton.setVisibility(View.GONE);
            // The cycle path always sets the Alipay id to 1, regardless of the configured id.
            PayTypeIds.aliPayId = 1;
            // Posted so that the scroll runs after the newly shown rule text is laid out, bringing
            // it into view.
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        } else {
            // During initialization, the ticket is handled by applyCheckedTicket, so it is not
            // re-checked here.
            if (!fromInit) {
                if (TextUtils.equals(orderItem.getOrderType(), "103")) {
                    checkedTicketBean = null;
                    ticketLayout.setVisibility(View.GONE);
                } else {
                    checkTicketForOrder(orderItem);
                }
            }
            cycleRuleView.setVisibility(View.GONE);
            cancelCycleView.setVisibility(View.GONE);
            if (PayTypeIds.aliPayId != -1) {
                aliPayButton.setVisibility(View.VISIBLE);
            }
            if (PayTypeIds.wxPayId != -1) {
                wechatPayButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 计算使用优惠券后的价格
     */
    public final Float getPriceAfterTicket(Ticket ticket, float price) {
        // Returns the price after the ticket. Type 1 multiplies by the discount in tenths (30 with
        // 8 gives 24). Type 2 returns the fixed price whatever the input. Type 3 subtracts the
        // reduce price only when the price reaches the threshold (full 50, reduce 10: 68 gives 58,
        // 40 stays 40). Any other type leaves the price unchanged.
        int ticketType = ticket.getTicketType();
        if (ticketType != 1) {
            if (ticketType != 2) {
                if (ticketType == 3) {
                    float fullPrice = ticket.getFullPrice();
                    float reducePrice = ticket.getReducePrice();
                    if (price >= fullPrice) {
                        price -= reducePrice;
                    }
                }
            } else {
                price = ticket.getFixedPrice();
            }
        } else {
            price *= ticket.getTicketDiscount() * 0.1F;
        }
        return price;
    }

    public final void overrideTransition(int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 支付结果确认中时，延时向服务器查询支付结果
     */
    public final void startPayPoll() {
        // The message object is created on the caller's thread and filled in by the worker; arg1
        // stays 0 if the query flag is not positive.
        Message message = handler.obtainMessage();
        message.what = 3;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits five seconds before the single query, giving the undecided payment
                        // time to settle.
                        Thread.sleep(5000L);
                        PayQueryResult result = ShareUtil.queryPayResult(context);
                        int vipType = result.getVipType();
                        int flag = result.getFlag();
                        printLog("type:" + vipType);
                        if (flag > 0) {
                            if (vipType != 0 && vipType < 4) {
                                SpAesUtil.getInstance().setVipType(context, vipType);
                                message.arg1 = 3;
                            } else {
                                message.arg1 = 4;
                            }
                        }
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.arg1 = 4;
                        handler.sendMessage(message);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            message.arg1 = 4;
            handler.sendMessage(message);
        }
    }

    /**
     * Re-evaluates tickets for the current order and refreshes the ticket row (fromClick false).
     */
    public final void refreshTicketView(TicketResponse response) {
        parseResponseBean(response, false);
    }

    /**
     * Keeps the current ticket only if the tapped order is in its order list and showTicketInfo
     * accepts it; otherwise the ticket is dropped and the best usable ticket is looked up again.
     * With no ticket, the row is hidden and tickets are re-evaluated.
     */
    public final void checkTicketForOrder(OrderItem orderItem) {
        Log.d("PayMoreCountsFragment", "onItemClick: checkedTicketBean=" + checkedTicketBean);
        if (checkedTicketBean == null) {
            if (ticketLayout != null) {
                ticketLayout.setVisibility(View.GONE);
            }
            refreshTicketView(ticketResponse);
        } else {
            String orderId = orderItem.getId();
            boolean contains = checkedTicketBean.getOrderIdList().contains(orderId);
            Log.d("PayMoreCountsFragment", "contains = " + contains);
            if (!contains) {
                checkedTicketBean = null;
                refreshTicketView(ticketResponse);
            } else if (!showTicketInfo(false)) {
                checkedTicketBean = null;
                refreshTicketView(ticketResponse);
            }
        }
    }

    /**
     * Copies the server's tickets and marks each one usable or not for the checked order. Type 4
     * tickets, tickets without order ids, tickets not naming the order, and type 3 tickets above
     * the order price are unusable. The first usable ticket becomes checkedTicketBean unless
     * skipAutoTicket is set. Unless called from a click, it updates the ticket row and prices.
     * Cycle orders and an empty ticket list skip all of this.
     */
    public final void parseResponseBean(TicketResponse response, boolean fromClick) {
        if (!fromClick) {
            ticketLayout.setVisibility(View.GONE);
        }
        parseTicketList(response);
        OrderItem checkedOrder = findCheckedOrder();
        Log.d("PayMoreCountsFragment", "parseResponseBean: checkedOrderItemNewBean=" + checkedOrder);
        if (checkedOrder != null && !ticketList.isEmpty() && !TextUtils.equals(checkedOrder.getOrderType(), "107")) {
            for (int i = 0; i < ticketList.size(); i++) {
                Ticket ticket = ticketList.get(i);
                Log.d("PayMoreCountsFragment", "parseResponseBean: activityTicketBean=" + ticket);
                if (ticket.getTicketType() == 4) {
                    ticket.setCanUse(false);
                } else {
                    List<String> orderIds = ticket.getOrderIdList();
                    if (orderIds != null && ticket.getOrderIdList().size() != 0) {
                        // When prices are shown per day or month, each usable ticket also rewrites
                        // the description of its matching orders, unless auto-selection is
                        // suppressed.
                        if ((AdSwitch.isShowPricePerDay() || AdSwitch.isShowPricePerMonth()) && !skipAutoTicket && ticket.isCanUse()) {
                            updatePriceWithTicket(orderAdapter, orderIds, ticket);
                            updatePriceWithTicket(noAdOrderAdapter, orderIds, ticket);
                        }
                        // Example: a type 3 ticket with full 50 for an order priced "30" is marked
                        // unusable.
                        if (!orderIds.contains(checkedOrder.getId())) {
                            ticket.setCanUse(false);
                        } else if (ticket.getTicketType() == 3 && Float.parseFloat(checkedOrder.getPrice()) < ticket.getFullPrice()) {
                            ticket.setCanUse(false);
                        }
                    } else {
                        ticket.setCanUse(false);
                    }
                }
            }
            // Only the first usable ticket in list order is considered.
            boolean hasUsableTicket = false;
            for (int i = 0; i < ticketList.size(); i++) {
                if (ticketList.get(i).isCanUse()) {
                    if (!skipAutoTicket) {
                        checkedTicketBean = ticketList.get(i);
                    }
                    hasUsableTicket = true;
                    break;
                }
            }
            // With suppression on, a usable ticket only shows the "use ticket" prompt; otherwise
            // its label is shown.
            if (!fromClick) {
                Log.d("PayMoreCountsFragment", "hasUsableTicket = " + hasUsableTicket);
                if (hasUsableTicket) {
                    if (skipAutoTicket) {
                        chosenTicketView.setText(R.string.use_ticket);
                        ticketLayout.setVisibility(View.VISIBLE);
                    } else {
                        showTicketInfo(false);
                    }
                } else {
                    if (ticketLayout != null) {
                        ticketLayout.setVisibility(View.GONE);
                    }
                }
                updatePriceView();
            }
        }
    }

    /**
     * No-ad orders are always shown in separate mode; in the combined list, they are hidden for
     * users who already have no-ad status.
     */
    public final boolean canShowNoAdOrder() {
        if (!AdSwitch.isNoAdOrderSeparate()) {
            if (VipStateChecker.isNoAdUser(context, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Makes payChannel the current one and reports it, unless the same channel was reported within
     * 1000 ms; null is ignored.
     */
    public final void payForBI(PayChannel payChannel) {
        LogUtil.d("PayMoreCountsFragment", "payForBI: " + payChannel);
        if (payChannel == null) {
            return;
        }
        if (payClickTimes.containsKey(payChannel)) {
            long lastTime = payClickTimes.get(payChannel).longValue();
            if (Math.abs(System.currentTimeMillis() - lastTime) < 1000L) {
                Log.d("PayMoreCountsFragment", "payForBI: too fast in 1000ms");
                return;
            }
        }
        this.currentPayChannel = payChannel;
        payClickTimes.put(payChannel, System.currentTimeMillis());
        BiReport.builder().putKey("da_activity", getBiTitle()).putKey("da_pay_type_id", payChannel.getId())
                .putKey("da_pay_type_name", payChannel.getName())
                .putKey("da_view", "开通会员-支付方式选择").apply("da_click");
    }

    @Override
    @NonNull
    public String getActivityName() {
        return "会员";
    }

    /**
     * 按优惠券价格刷新套餐的单价描述
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updatePriceWithTicket(BaseRecyclerAdapter<OrderItem> adapter, List<String> orderIds, Ticket ticket) {
        // Rewrites the price description of the first order in the adapter that the ticket names,
        // using the ticket price, then redraws the adapter. An order that throws, for example on a
        // non-numeric price, is skipped and the search continues.
        if (adapter != null) {
            for (OrderItem orderItem : adapter.getDatas()) {
                try {
                    if (!orderIds.contains(orderItem.getId())) {
                        continue;
                    }
                    LogUtil.d("PayMoreCountsFragment", "mOrderAdapter: orderItemNewBean=" + orderItem);
                    float ticketPrice = getPriceAfterTicket(ticket, Float.parseFloat(orderItem.getPrice()));
                    if (AdSwitch.isShowPricePerDay()) {
                        float perDay = ticketPrice / Float.parseFloat(orderItem.getDays());
                        orderItem.setPriceDesc(priceFormat.format(perDay) + "/天");
                    } else if (AdSwitch.isShowPricePerMonth()) {
                        float perMonth = ticketPrice / (int) (Float.parseFloat(orderItem.getDays()) / 30.0F);
                        DecimalFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                        format.setRoundingMode(RoundingMode.HALF_UP);
                        orderItem.setPriceDesc(format.format(perMonth) + "/月");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // Stops after the first order that was updated, so only one order per adapter gets
                // the ticket price text.
                break;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Pulls VIP state from the server after a purchase made without login. It runs when the user
     * is not logged in and the pay-success flag is set, or when the pay-without-login flag is set.
     * It then calls toServer with fromPay true and no spinner.
     */
    public final void pullVipStatusFromServer() {
        Log.d("PayMoreCountsFragment", "pullVipStatusFromServer: ");
        boolean login = SpAesUtil.getInstance().isLoggedIn(context);
        Boolean paySuccess = SpM.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
        boolean payWithNoLogin = SpM.getBoolean(context, "alipay", "pay_aciton_with_no_login", false);
        boolean needPull = !login && paySuccess.booleanValue() || payWithNoLogin;
        Log.d("PayMoreCountsFragment", "pullVipStatusFromServer: " + paySuccess + ", " + login + ", " + paySuccess + ", " + payWithNoLogin);
        if (needPull) {
            toServer(userInfoPrefs, false, true);
            LoadingHelper.setLoading(context, false);
        }
    }

    /**
     * The free-trial entry is visible only when the server enabled it, it was not hidden after an
     * earlier answer, and the user is not VIP.
     */
    public void refreshFreeTrialView() {
        boolean freeTrialHidden = ShareUtil.isFreeTrialHidden(context);
        boolean showFreeTrial = SpM.getBoolean(context, "alipay", "js2_show_free_trial", false);
        freeTrialView.setVisibility(!showFreeTrial || freeTrialHidden || VipStateChecker.isVip(context) ? View.GONE : View.VISIBLE);
    }

    /**
     * Asks PayManager for the result of the last WeChat order on the channel used for payment;
     * nothing happens without both.
     */
    public final void queryWxPayResult() {
        if (PayManager.lastWxOrder != null && payingChannel != null) {
            PayManager.getInstance().queryPayResult(context, payingChannel.getId(), PayManager.lastWxOrder.getOrderId());
        }
    }

    /**
     * Shows the label for checkedTicketBean on the checked order and returns whether the ticket
     * can be used. It returns false with no checked order, for type 4, and for a type 3 ticket
     * whose threshold exceeds the order price; that last case also drops the ticket. Labels: type
     * 1 shows the discount, type 2 the fixed price, and type 3 the threshold and reduction as
     * whole numbers. Other types return true without a label.
     */
    public final boolean showTicketInfo(boolean showToast) {
        OrderItem orderItem = findCheckedOrder();
        if (orderItem == null) {
            return false;
        }
        int ticketType = checkedTicketBean.getTicketType();
        if (ticketType != 1) {
            if (ticketType != 2) {
                if (ticketType != 3) {
                    if (ticketType == 4) {
                        return false;
                    }
                } else {
                    float fullPrice = checkedTicketBean.getFullPrice();
                    float reducePrice = checkedTicketBean.getReducePrice();
                    String currentPrice = orderItem.getPrice();
                    Log.d("PayMoreCountsFragment",
                            "fullPrice = " + fullPrice + ", reducePrice = " + reducePrice + ", currentPrice = " + currentPrice);
                    // A threshold of 0 or less never blocks; a threshold of 50 blocks an order
                    // priced "30".
                    if (fullPrice > 0.0F && fullPrice > Float.parseFloat(currentPrice)) {
                        checkedTicketBean = null;
                        if (showToast) {
                            ToastUtil.showText(context, ResUtil.getString(context, R.string.can_not_use_free_multi));
                        }
                        return false;
                    }
                    if (chosenTicketView != null) {
                        ticketLayout.setVisibility(View.VISIBLE);
                        chosenTicketView.setText("使用满" + (int) fullPrice + "减" + (int) reducePrice + "优惠券");
                    }
                }
            } else {
                float fixedPrice = checkedTicketBean.getFixedPrice();
                Log.d("PayMoreCountsFragment", "fixdPrice = " + fixedPrice);
                if (chosenTicketView != null) {
                    ticketLayout.setVisibility(View.VISIBLE);
                    chosenTicketView.setText("使用￥" + fixedPrice + "定额优惠券");
                }
            }
        } else {
            int ticketDiscount = checkedTicketBean.getTicketDiscount();
            Log.d("PayMoreCountsFragment", "ticketDiscount = " + ticketDiscount);
            if (chosenTicketView != null) {
                ticketLayout.setVisibility(View.VISIBLE);
                chosenTicketView.setText("使用" + ticketDiscount + "折优惠券");
            }
        }
        return true;
    }

    /**
     * Asks the server about the discount only when one is already known. A non-empty reply
     * re-reads the discount state and reprices.
     */
    public final void queryPangolinDiscount() {
        if (hasPangolinDiscount) {
            DiscountHelper.queryPangolinDiscount(context, new HttpClient.HttpCallback() {
                @Override
                public void onFailed(String error) {
                    Log.d("PayMoreCountsFragment", "onFailed: " + error);
                }

                @Override
                public void onSuccess(String response) {
                    Log.d("PayMoreCountsFragment", "queryPangolinDiscount onSuccess: " + response);
                    if (!TextUtils.isEmpty(response)) {
                        hasPangolinDiscount = DiscountHelper.hasDiscount(context);
                        updatePriceView();
                    }
                }
            });
        }
    }

    /**
     * True when any order in the main list is named by the current ticket. No ticket, no main
     * adapter, or no match all give false; the no-ad list is not consulted.
     */
    public final boolean isTicketSupported() {
        Ticket ticket = checkedTicketBean;
        if (ticket == null) {
            return false;
        }
        List<String> orderIds = ticket.getOrderIdList();
        if (orderAdapter != null) {
            List<OrderItem> datas = orderAdapter.getDatas();
            for (int i = 0; i < datas.size(); i++) {
                if (orderIds.contains(datas.get(i).getId())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Loads the price list. A non-empty, non-"[]" cached list fetched within the last two minutes
     * is applied at once and refreshed in the background without touching the page. Otherwise, the
     * spinner is shown, the channel info and prices are fetched on a worker thread, and the
     * decrypted result is applied on the main thread. No network connection only shows an error
     * toast.
     */
    public final void requestVipPrice() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showRes(context, R.string.umcsdk_network_error);
            return;
        }
        String vipPrice = PU.getCachedVipPrice(context);
        Log.d("PayMoreCountsFragment", "vipPrice = " + vipPrice);
        // 两分钟内有缓存则先展示缓存，后台再刷新
        if (Math.abs(System.currentTimeMillis() - lastPriceRequestTime) <= 120000L && !TextUtils.isEmpty(vipPrice) && !vipPrice.equalsIgnoreCase("[]")) {
            // Only lastPriceRequestTime gates this path; the background refresh here does not
            // apply its result to the page.
            applyOrderJson(vipPrice);
            ThreadUtil.runOnSubThread(() -> {
                AliPayManager.INSTANCE.requestOrderInfo(context);
                VipPriceManager.getInstance().requestVipPrice(1);
            });
        } else {
            setLoading(true);
            ThreadUtil.runOnSubThread(() -> {
                AliPayManager.INSTANCE.requestOrderInfo(context);
                String result = VipPriceManager.getInstance().requestVipPrice(1);
                Log.d("PayMoreCountsFragment", "result = " + result);
                // A blank reply or one equal to the marker string compared here counts as failure
                // and shows a server error instead.
                if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("YWc=")) {
                    lastPriceRequestTime = System.currentTimeMillis();
                    String content = PU.decrypt(result, CommonData.AESKey, "utf-8");
                    try {
                        // Posting to the handler moves the spinner and the list rebuild back to
                        // the main thread, because this runs on a worker.
                        handler.post(() -> {
                            setLoading(false);
                            applyOrderJson(content);
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(() -> {
                            setLoading(false);
                            ToastUtil.showRes(context, R.string.server_exception);
                        });
                    }
                } else {
                    handler.post(() -> {
                        setLoading(false);
                        ToastUtil.showRes(context, R.string.server_exception);
                    });
                }
            });
        }
    }
}
