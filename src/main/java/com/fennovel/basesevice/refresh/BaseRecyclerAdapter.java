package com.fennovel.basesevice.refresh;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-layout adapter: each row inflates layoutId and is filled by convert(). The adapter keeps
 * the list it is given (not a copy), so removing through the adapter also changes the caller's
 * list.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<CommViewHolder> {

    protected Context mContext;

    private final int mLayoutId;

    /**
     * Kept for subclasses; the base adapter does not read it.
     */
    protected boolean isCheckShow;

    private List<T> mDataList;

    private OnItemClickListener mOnItemClickListener;

    private OnItemLongClickListener mOnItemLongClickListener;

    public BaseRecyclerAdapter(Context context, @LayoutRes int layoutId) {
        this(context, layoutId, (List<T>) null);
    }

    public BaseRecyclerAdapter(Context context, @LayoutRes int layoutId, boolean isCheckShow) {
        this(context, layoutId, (List<T>) null);
        this.isCheckShow = isCheckShow;
    }

    public BaseRecyclerAdapter(Context context, @LayoutRes int layoutId, List<T> dataList) {
        mContext = context;
        mLayoutId = layoutId;
        mDataList = dataList != null ? dataList : new ArrayList<T>();
    }

    protected abstract void convert(CommViewHolder holder, T item, int position);

    @NonNull
    @Override
    public CommViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        final CommViewHolder holder = new CommViewHolder(itemView);
        // The listeners are read at click time, so ones set after the rows exist still work.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemLongClickListener == null || position == RecyclerView.NO_POSITION) return false;
                mOnItemLongClickListener.onItemLongClick(v, position);
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CommViewHolder holder, int position) {
        convert(holder, mDataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    /**
     * Replaces the rows with list (kept as given; null means empty).
     */
    public void setDataList(List<T> list) {
        mDataList = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public int getDataSize() {
        return mDataList.size();
    }

    public void addDataList(List<T> list) {
        if (list == null || list.isEmpty()) return;
        int start = mDataList.size();
        mDataList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public T getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * Removes the row's data only; the caller refreshes the list.
     */
    public void removeData(int position) {
        mDataList.remove(position);
    }

    /**
     * Replaces the item at position and redraws that row.
     */
    public void notify(int position, T item) {
        mDataList.set(position, item);
        notifyItemChanged(position);
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
