package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.util.CommonData;
import com.google.gson.Gson;
import com.mibelor.multiaid.pay.PU;
import com.mibelor.multiaid.util.enc.AES;

/**
 * 我的优惠券：init 向服务器取登录用户的券，openCoupon 打开券列表页（MyTicketActivity），from 为打开它的入口
 */
public class CouponManager {
    private static final CouponManager INSTANCE = new CouponManager();

    public static CouponManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        String params = RequestParamBuilder.getInstance().build(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context);
        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, AES.encrypt(params), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                String json = TextUtils.isEmpty(response) ? null : PU.decrypt(response, CommonData.AESKey, "utf-8");
                TicketResponse tickets = json == null ? null : MyTicketActivity.parseTicketResponse(json);
                if (tickets != null && tickets.getTicketList() != null) {
                    MyTicketActivity.setTicketJson(new Gson().toJson(tickets.getTicketList()));
                }
            }

            @Override
            public void onFailed(String error) {
            }
        });
    }

    public void openCoupon(Context context, int from) {
        context.startActivity(new Intent(context, MyTicketActivity.class).putExtra("from", from));
    }
}
