package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.banner.ChannelViewHolder;
import com.mibelor.multiaid.feedback.banner.BaseRecyclerAdapter;

import java.util.List;

/**
 * 会员套餐列表：名称、价格、单价描述；可按份数购买的套餐带加减按钮
 */
public class OrderAdapter extends BaseRecyclerAdapter<OrderItem> {
    private OnItemClickListener onItemClickListener;
    private boolean hasCountItem;

    public OrderAdapter(Context context, int layoutId, List<OrderItem> datas) {
        super(context, layoutId, datas);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * 列表中有按份数购买的套餐时，其他套餐也留出加减按钮的位置，卡片保持等高
     */
    public void setHasCountItem(boolean hasCountItem) {
        this.hasCountItem = hasCountItem;
    }

    public void upDateData(List<OrderItem> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        OrderItem item = mDatas.get(position);
        ((TextView) holder.getView(R.id.tv_order_name)).setText(item.getName());
        ((TextView) holder.getView(R.id.tv_order_price)).setText("￥" + item.getPrice());
        TextView priceDesc = (TextView) holder.getView(R.id.tv_order_price_desc);
        priceDesc.setText(item.getPriceDesc());
        priceDesc.setVisibility(TextUtils.isEmpty(item.getPriceDesc()) ? View.GONE : View.VISIBLE);
        ((TextView) holder.getView(R.id.tv_order_count)).setText(String.valueOf(item.getCount()));
        holder.getView(R.id.ll_order_count).setVisibility(item.isCountable() ? View.VISIBLE
                : hasCountItem ? View.INVISIBLE : View.GONE);
        holder.itemView.setSelected(item.isChecked());
        View.OnClickListener listener = v -> {
            int clicked = holder.getAdapterPosition();
            if (onItemClickListener == null || clicked == RecyclerView.NO_POSITION) {
                return;
            }
            if (v.getId() == R.id.tv_order_add) {
                onItemClickListener.onAddClick(v, clicked);
            } else if (v.getId() == R.id.tv_order_reduce) {
                onItemClickListener.onReduceClick(v, clicked);
            } else {
                onItemClickListener.onItemClick(v, clicked);
            }
        };
        holder.itemView.setOnClickListener(listener);
        holder.getView(R.id.tv_order_add).setOnClickListener(listener);
        holder.getView(R.id.tv_order_reduce).setOnClickListener(listener);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onAddClick(View view, int position);

        void onReduceClick(View view, int position);
    }
}
