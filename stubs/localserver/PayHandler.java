package localserver;

import com.mibelor.multiaid.util.enc.AES;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the local server stand-in: the billing side of the purchase page. It keeps the product
 * list, the coupons of signed-in users, the pay channels with their config, the one-yuan sale (none
 * until one is set), the orders the app creates and the free trials it gave. An order stays
 * unpaid: only a test's own call to setPaid marks it paid. The VIP state it reports comes from the
 * paid orders of the user, and of the device for orders made while logged out.
 */
public class PayHandler extends AreaHandler {
    private static final long DAY = 24 * 3600L;

    /** One order as the server keeps it. */
    public static class Order {
        public String orderNo;
        public int rid;
        public String aid;
        public JSONArray items;
        public String price;
        public boolean paid;
        public long paidAt;
    }

    public final JSONArray products = new JSONArray();
    public final JSONArray tickets = new JSONArray();
    public final JSONObject config = new JSONObject();
    /** The running one-yuan sale as its data object (title, time, start_time, end_time, ...), or null. */
    public JSONObject oneYuan;
    public final List<Order> orders = new ArrayList<>();
    private final Set<String> trials = new HashSet<>();
    private int nextOrder = 1;

    public PayHandler() {
        try {
            products.put(product("101", "月度会员", "102", "1", "25.00", "30"))
                    .put(product("102", "年度会员", "102", "2", "168.00", "365"))
                    .put(product("103", "分身次数", "104", "3", "6.00", "30").put("countable", true))
                    .put(product("104", "免广告季卡", "103", "5", "12.00", "90"))
                    .put(product("105", "连续包月", "107", "6", "18.00", "30").put("cycleRule", "每月到期前一天自动续费18元，可随时取消"));
            tickets.put(ticket("9001", 1, "会员8折券").put("ticketDiscount", 8).put("orderIdList", new JSONArray().put("101").put("102")))
                    .put(ticket("9002", 3, "年卡满100减20").put("fullPrice", 100).put("reducePrice", 20)
                            .put("orderIdList", new JSONArray().put("102")));
            config.put("payTypes", new JSONArray()
                            .put(new JSONObject().put("type", 1).put("isDefault", 1).put("id", 1).put("scene", 0))
                            .put(new JSONObject().put("type", 2).put("isDefault", 0).put("id", 2).put("scene", 0)))
                    .put("cycleConfig", new JSONObject().put("signBeforePay", 0).put("showRenewManager", 1))
                    .put("showFreeTrial", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized Order lastOrder() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    /** Marks an order paid, as the payment platform would once the user pays; for tests only. */
    public synchronized void setPaid(String orderNo) {
        for (Order order : orders) {
            if (order.orderNo.equals(orderNo)) {
                order.paid = true;
                order.paidAt = System.currentTimeMillis() / 1000L;
            }
        }
    }

    @Override
    protected String answer(String path, Map<String, String> query, String body) throws Exception {
        JSONObject request = path.startsWith("/one_yuan") ? new JSONObject() : decryptJson(body);
        int rid = request.optInt("rid");
        String aid = request.optString("aid");
        long now = System.currentTimeMillis() / 1000L;
        switch (path) {
            case "/price":
                return AES.encrypt(products.toString());
            case "/config":
                return encrypt(config);
            case "/tickets":
                return encrypt(new JSONObject().put("ticketList", rid > 0 ? tickets : new JSONArray()).put("serverCurrentTime", now));
            case "/create_order": {
                JSONObject bean = request.getJSONObject("order");
                Order order = new Order();
                order.orderNo = "MA" + now + nextOrder++;
                order.rid = rid;
                order.aid = aid;
                order.items = new JSONArray(bean.getString("batchOrder"));
                order.price = bean.optString("totalPrice", bean.optString("payPrice"));
                orders.add(order);
                return encrypt(new JSONObject().put("outOrderNo", order.orderNo).put("actualPrice", order.price)
                        .put("alipayParam", "out_trade_no=" + order.orderNo + "&total_amount=" + order.price));
            }
            case "/check": {
                Order last = null;
                for (Order order : ordersOf(rid, aid, false)) {
                    last = order;
                }
                JSONObject result = new JSONObject().put("status", last == null ? 0 : 1)
                        .put("type", last != null && last.paid ? vipState(rid, aid, now).getInt("vip") : 0);
                return encrypt(new JSONObject().put("alipay", result.toString()));
            }
            case "/switch_device":
            case "/difflogin_uid":
                return vipState(rid, aid, now).toString();
            case "/free_trial": {
                boolean received = !trials.contains(aid) && (rid == 0 || !trials.contains("rid" + rid));
                JSONObject reply = new JSONObject().put("code", 1).put("received", received ? 1 : 0);
                if (received) {
                    trials.add(aid);
                    trials.add("rid" + rid);
                    reply.put("days", 3).put("end_time", now + 3 * DAY);
                }
                return reply.toString();
            }
            case "/cycle_rules":
                return new JSONObject().put("data", new JSONObject()
                        .put("cancel_desc", "打开支付宝，进入 我的-设置-支付设置-免密支付/自动扣款#找到本应用的连续包月服务#点击关闭服务，下个周期起不再扣费")
                        .put("replace", new JSONArray().put("免密支付/自动扣款").put("关闭服务"))).toString();
            case "/one_yuan":
            case "/one_yuan_majia":
                return oneYuan == null ? new JSONObject().put("code", 0).toString()
                        : new JSONObject().put("code", 1).put("data", oneYuan).toString();
            case "/random_coupon":
                return new JSONObject().put("code", 1).toString();
            default:
                return null;
        }
    }

    /** The paid (or all) orders of the user, and of the device for orders made while logged out. */
    private List<Order> ordersOf(int rid, String aid, boolean paidOnly) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders) {
            boolean mine = rid != 0 && order.rid == rid || order.rid == 0 && order.aid.equals(aid);
            if (mine && (order.paid || !paidOnly)) {
                list.add(order);
            }
        }
        return list;
    }

    /**
     * VIP from the paid orders: 3 with a VIP product (102, 107), else 6 with a multi-open product
     * (104), else 5 with only no-ad (103); each product's days times its count add to the VIP or
     * no-ad time from the payment on.
     */
    private JSONObject vipState(int rid, String aid, long now) throws Exception {
        long vipEnd = 0;
        long adEnd = 0;
        int vip = 0;
        boolean cycle = false;
        for (Order order : ordersOf(rid, aid, true)) {
            for (int i = 0; i < order.items.length(); i++) {
                JSONObject item = order.items.getJSONObject(i);
                JSONObject product = productById(item.getString("id"));
                String type = product.getString("orderType");
                long days = Long.parseLong(product.getString("days")) * Math.max(1, item.optInt("num", 1));
                if (type.equals("103")) {
                    adEnd = Math.max(adEnd, order.paidAt) + days * DAY;
                    vip = vip == 0 ? 5 : vip;
                } else {
                    vipEnd = Math.max(vipEnd, order.paidAt) + days * DAY;
                    vip = type.equals("104") && vip != 3 ? 6 : 3;
                    cycle |= type.equals("107");
                }
            }
        }
        return new JSONObject().put("flag", 1).put("vip", vip).put("endtime", vipEnd > 0 ? String.valueOf(vipEnd) : "")
                .put("current", String.valueOf(now)).put("ad_end_time", adEnd > 0 ? String.valueOf(adEnd) : "")
                .put("is_cycle", cycle ? 1 : 0).put("cycled", cycle ? 1 : 0);
    }

    private JSONObject productById(String id) throws Exception {
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("id").equals(id)) {
                return products.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("no product " + id);
    }

    private static JSONObject product(String id, String name, String orderType, String subType, String price, String days)
            throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("orderType", orderType).put("subType", subType)
                .put("price", price).put("days", days);
    }

    private static JSONObject ticket(String id, int type, String text) throws JSONException {
        long now = System.currentTimeMillis() / 1000L;
        return new JSONObject().put("ticketId", id).put("ticketType", type).put("ticketText", text).put("canUse", true)
                .put("ticketStartTime", now).put("ticketEndTime", now + 30 * DAY);
    }
}
