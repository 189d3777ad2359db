package cyclepay;

import com.mibelor.multiaid.feedback.OrderItem;

/**
 * 连续包月套餐，购买页交给续费管理页（CyclePayManagerActivity）展示
 */
public class FragmentIdleHandler {
    public static final FragmentIdleHandler INSTANCE = new FragmentIdleHandler();
    private OrderItem cycleOrder;

    public OrderItem getCycleOrder() {
        return cycleOrder;
    }

    public void setCycleOrder(OrderItem cycleOrder) {
        this.cycleOrder = cycleOrder;
    }
}
