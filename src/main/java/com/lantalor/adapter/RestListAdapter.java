/*
 * Feeds leave-type names into a pop-up list, where each row is a single TextView from
 * item_rest_type labelled with typeName.
 */
package com.lantalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miderex.bx.R;
import com.lantalor.entities.Rest;

import java.util.ArrayList;

/**
 * The leave types of the type pop-up (pop_typelist), one typeName a row; a list not loaded yet
 * shows no rows.
 */
public class RestListAdapter extends BaseAdapter {
    private ArrayList<Rest> list;
    private Context context;
    private ListView lv;

    public RestListAdapter(ArrayList<Rest> list, Context context, ListView lv) {
        // Null becomes an empty list, which getCount reports as 0.
        this.list = list == null ? new ArrayList<Rest>() : list;
        this.context = context;
        // The given ListView, not getView's parent argument, is later used as the inflation parent
        // that supplies the layout params.
        this.lv = lv;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of item_rest_type must be a TextView for this cast to work. A reused view only
        // gets new text.
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_rest_type, lv, false));
        tv.setText(list.get(position).getTypeName());
        return tv;
    }
}
