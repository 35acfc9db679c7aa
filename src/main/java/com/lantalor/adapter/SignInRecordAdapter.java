/*
 * Binds each Sign of a caller-owned list to one item_signrecord row, reusing the recycled row when
 * the list passes one, and fills the row's three TextViews from the entry at that position.
 */
package com.lantalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miderex.bx.R;
import com.lantalor.entities.Sign;

import java.util.ArrayList;

/**
 * Rows of 我的考勤: time, place and whether the check-in succeeded.
 */
public class SignInRecordAdapter extends BaseAdapter {
    /**
     * Held by reference from the constructor; getCount and getView read it live.
     */
    private ArrayList<Sign> list;
    private Context context;

    public SignInRecordAdapter(ArrayList<Sign> list, Context context) {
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
                : LayoutInflater.from(context).inflate(R.layout.item_signrecord, parent, false);
        // No view holder is kept, so each bind looks the three TextViews up again. For the state,
        // only the exact string "0" reads as 打卡失败; every other succyn value shows 打卡成功.
        Sign sign = list.get(position);
        ((TextView) view.findViewById(R.id.sign_time)).setText(sign.getAddtime());
        ((TextView) view.findViewById(R.id.sign_place)).setText(sign.getSplace());
        ((TextView) view.findViewById(R.id.sign_state)).setText(sign.getSuccyn().equals("0") ? "打卡失败" : "打卡成功");
        return view;
    }
}
