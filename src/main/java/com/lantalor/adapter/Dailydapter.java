/*
 * Binds each Daily to a list_item_daily row, caching its four text views in a ViewHolder on the
 * row's tag. The list is used as given and is not copied, so getCount needs it non-null.
 */
package com.lantalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miderex.bx.R;
import com.lantalor.entities.Daily;

import java.util.ArrayList;

/**
 * Rows of the received and sent log lists: writer, kind, date and the completed work.
 */
public class Dailydapter extends BaseAdapter {
    private ArrayList<Daily> list;
    private Context context;

    /**
     * No null check here: getCount would throw on a null list.
     */
    public Dailydapter(Context context, ArrayList<Daily> list) {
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
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_daily, parent, false);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.type = (TextView) view.findViewById(R.id.type);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.content = (TextView) view.findViewById(R.id.content);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        Daily daily = list.get(position);
        holder.name.setText(daily.getMemname());
        // Log type D is 日报 and W is 周报; any other value is shown as 月报.
        if (daily.getLogtype().equals("D")) {
            holder.type.setText("日报");
        } else if (daily.getLogtype().equals("W")) {
            holder.type.setText("周报");
        } else {
            holder.type.setText("月报");
        }
        holder.time.setText(daily.getLogdate());
        holder.content.setText(daily.getCompwork());
        return view;
    }

    public static class ViewHolder {
        TextView name;
        TextView type;
        TextView time;
        TextView content;
    }
}
