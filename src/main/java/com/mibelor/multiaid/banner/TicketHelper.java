package com.mibelor.multiaid.banner;

import com.galtenor.kxqp.model.SelectedTicket;

import java.util.Locale;

/**
 * 在券列表页（MyTicketActivity）选中的券；下单时它的 id 随订单提交
 */
public class TicketHelper {
    public static SelectedTicket selectedTicket;

    /**
     * 未使用页面所选券时的支付价格：选中券的减免已算进 checkedTicketBean 的价格，这里只按两位小数给出
     */
    public static String getPriceWithTicket(float price) {
        return String.format(Locale.ENGLISH, "%.2f", price);
    }
}
