package com.android.app.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.OrderItem;
import com.mibelor.multiaid.pay.PU;

import cyclepay.FragmentIdleHandler;

/**
 * 续费管理：展示连续包月套餐（名称、每期金额、扣费规则），并可查看如何取消
 */
public class CyclePayManagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle_pay_manager);
        OrderItem order = FragmentIdleHandler.INSTANCE.getCycleOrder();
        if (order == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.cycle_order_name)).setText(order.getName());
        ((TextView) findViewById(R.id.cycle_order_price)).setText("￥" + PU.getCyclePayPrice(this, order));
        ((TextView) findViewById(R.id.cycle_order_rule)).setText(order.getCycleRule());
        findViewById(R.id.cycle_cancel).setOnClickListener(v -> PU.cancelCyclePay(this));
        findViewById(R.id.cycle_back).setOnClickListener(v -> finish());
    }
}
