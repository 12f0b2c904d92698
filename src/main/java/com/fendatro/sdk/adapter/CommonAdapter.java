/*
 * Binds a list to one row layout. getView reuses a row through ViewHolder.get, which inflates a
 * new row only when no recycled view is given, and the subclass's convert fills it. setDatas
 * replaces the whole list and tells the view to redraw.
 */
package com.fendatro.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one row layout; convert fills a row through its ViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final int mLayoutId;
    private List<T> mDatas = new ArrayList<>();

    public CommonAdapter(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    public void setDatas(List<T> datas) {
        // Null becomes an empty list. A given list is kept as it is, not copied, so changes made
        // to it later show only after notifyDataSetChanged.
        mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not stay the same when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        // convert runs for every row, recycled ones included, so it must set every view the row
        // shows.
        convert(holder, getItem(position), position, holder.getConvertView());
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item, int position, View itemView);
}
