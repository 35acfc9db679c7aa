/*
 * Binds Baidu map search results (PoiInfo) to item_poi rows, showing each place's name and
 * address.
 */
package com.lantalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.miderex.bx.R;

import java.util.List;

/**
 * Nearby places of 选择地址: name and address. A null list shows no rows.
 */
public class PoiAdapter extends BaseAdapter {
    private Context context;
    private List<PoiInfo> list;

    public PoiAdapter(Context context, List<PoiInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows, so the list view asks for no item, and getItem and getView
        // are not reached with a null list.
        return list == null ? 0 : list.size();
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
        // A reused view is rebound in full: name and address are written on every call, which
        // overwrites the previous row's values.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_poi, parent, false);
        PoiInfo poi = list.get(position);
        ((TextView) view.findViewById(R.id.poi_name)).setText(poi.name);
        ((TextView) view.findViewById(R.id.poi_address)).setText(poi.address);
        return view;
    }
}
