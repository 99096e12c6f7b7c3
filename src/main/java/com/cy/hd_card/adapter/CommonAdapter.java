/*
 * Base list adapter that splits getView into three hooks. A subclass builds a new row or prepares
 * a recycled one, then fills it with the data for that position. The list is held by reference, so
 * changes made to it appear after notifyDataSetChanged.
 */
package com.cy.hd_card.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：新建行调用 noConvertView，复用行调用 hasConvertView，随后 initConvertView 填充数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater inflater;
    protected List<T> list;

    public CommonAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem still needs a non-null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = noConvertView(position, convertView, parent);
        } else {
            convertView = hasConvertView(position, convertView, parent);
        }
        // The view returned by the first hook is passed on here, so both noConvertView and
        // hasConvertView must return a usable view.
        return initConvertView(position, convertView, parent);
    }

    protected abstract View noConvertView(int position, View convertView, ViewGroup parent);

    protected abstract View hasConvertView(int position, View convertView, ViewGroup parent);

    protected abstract View initConvertView(int position, View convertView, ViewGroup parent);
}
