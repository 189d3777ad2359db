package com.mibelor.multiaid.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list of items, each bound by the subclass into a row of one layout.
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<ChannelViewHolder> {
    protected final Context context;
    protected final int layoutRes;
    protected final List<T> datas;

    public CommonRecyclerAdapter(Context context, int layoutRes, List<T> datas) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.datas = datas;
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
