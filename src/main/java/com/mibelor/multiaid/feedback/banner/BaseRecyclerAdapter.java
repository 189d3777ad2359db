package com.mibelor.multiaid.feedback.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.multiaid.banner.ChannelViewHolder;

import java.util.List;

/**
 * 列表适配器基类：每一项用同一个布局，子类在 onBindViewHolder 里填数据
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ChannelViewHolder> {
    public final Context mContext;
    public final int mLayoutId;
    public List<T> mDatas;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public int getAdapterPosition(ChannelViewHolder holder) {
        return holder.getAdapterPosition();
    }

    public List<T> getDatas() {
        return mDatas;
    }
}
