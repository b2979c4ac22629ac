/*
 * Adapts a List for list views: the row count comes from the list, each item's id is its position,
 * and subclasses build rows with the shared inflater.
 */
package com.up91.common.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a list; subclasses only write getView. A null list shows no rows.
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private List<T> mData;
    protected LayoutInflater mInflater;

    public SimpleListAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        // Only swaps the reference; callers must call notifyDataSetChanged for the view to redraw.
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so an item's id changes when it moves.
        return position;
    }
}
