/*
 * Binds the user's leave records to item_rest rows, one record per row, with no view holder.
 */
package com.lantalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrizo.ui.XListView;
import com.miderex.bx.R;
import com.lantalor.entities.Rest;

import java.util.ArrayList;

/**
 * Rows of 我的假期: the leave type, its length (days for type "1", else hours), dates and reason.
 * The list view is not needed by the rows.
 */
public class RestAdapter extends BaseAdapter {
    private ArrayList<Rest> list;
    private Context context;

    /**
     * The XListView argument is not kept. The list must not be null, because getCount calls size
     * on it.
     */
    public RestAdapter(ArrayList<Rest> list, Context context, XListView lv) {
        this.list = list;
        this.context = context;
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
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_rest, parent, false);
        // Length is offdays followed by a unit: type "1" counts in days (天), any other type in
        // hours (小时). For example, offdays "2" shows 2天 with type "1" and 2小时 with type "3". Dates
        // read as sdate 至 (to) edate, and getType must not return null.
        Rest rest = list.get(position);
        ((TextView) view.findViewById(R.id.rest_type)).setText(rest.getTypeName());
        ((TextView) view.findViewById(R.id.rest_days)).setText(rest.getOffdays() + (rest.getType().equals("1") ? "天" : "小时"));
        ((TextView) view.findViewById(R.id.rest_dates)).setText(rest.getSdate() + " 至 " + rest.getEdate());
        ((TextView) view.findViewById(R.id.rest_reason)).setText(rest.getOffreason());
        return view;
    }
}
