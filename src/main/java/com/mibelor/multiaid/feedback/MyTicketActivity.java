package com.mibelor.multiaid.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.banner.TicketHelper;
import com.galtenor.kxqp.model.SelectedTicket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的优惠券：列出购买页交来的券（setTicketJson），点选一张可用的券后把它作为 ticketBean 返回
 */
public class MyTicketActivity extends Activity {
    private static String ticketJson;

    public static void setTicketJson(String json) {
        ticketJson = json;
    }

    /**
     * 解析优惠券接口的应答；定额 1 元的券登记为一元抢购券
     */
    public static TicketResponse parseTicketResponse(String json) {
        TicketResponse response = new Gson().fromJson(json, TicketResponse.class);
        if (response != null && response.getTicketList() != null) {
            for (Ticket ticket : response.getTicketList()) {
                if (ticket.getTicketType() == 2 && ticket.getFixedPrice() == 1.0F) {
                    Ticket.oneYuanTicketIds.add(ticket.getTicketId());
                }
            }
        }
        return response;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ticket);
        findViewById(R.id.ticket_back).setOnClickListener(v -> finish());
        LinearLayout listView = findViewById(R.id.ticket_list);
        List<Ticket> tickets = new Gson().fromJson(ticketJson, new TypeToken<List<Ticket>>() {
        }.getType());
        if (tickets == null) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        for (Ticket ticket : tickets) {
            View item = LayoutInflater.from(this).inflate(R.layout.item_ticket, listView, false);
            ((TextView) item.findViewById(R.id.ticket_text)).setText(ticket.getTicketText());
            ((TextView) item.findViewById(R.id.ticket_time)).setText(getString(R.string.ticket_valid_until,
                    format.format(new Date(ticket.getTicketEndTime() * 1000L))));
            item.setEnabled(ticket.isCanUse());
            item.setOnClickListener(v -> {
                if (!ticket.isCanUse()) {
                    ToastUtil.show(this, R.string.can_not_use_free_multi);
                    return;
                }
                TicketHelper.selectedTicket = new SelectedTicket(Long.parseLong(ticket.getTicketId()));
                setResult(RESULT_OK, new Intent().putExtra("ticketBean", ticket));
                finish();
            });
            listView.addView(item);
        }
    }
}
