/*
 * Binds each Sign2 of a caller-owned list to one item_signrecord row, reusing the recycled row
 * when the list passes one, and fills the row's three TextViews from the entry at that position.
 */
package com.lantalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miderex.bx.R;
import com.lantalor.entities.Sign2;

import java.util.ArrayList;

/**
 * Rows of 外勤记录: time, place and remark.
 */
public class SignInRecordAdapter2 extends BaseAdapter {
    /**
     * Held by reference from the constructor; getCount and getView read it live.
     */
    private ArrayList<Sign2> list;
    private Context context;

    public SignInRecordAdapter2(ArrayList<Sign2> list, Context context) {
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
        // The layout is shared with SignInRecordAdapter, so sign_state, which that adapter fills
        // with a success flag, here shows the remark text as sent.
        Sign2 sign = list.get(position);
        ((TextView) view.findViewById(R.id.sign_time)).setText(sign.getAddtime());
        ((TextView) view.findViewById(R.id.sign_place)).setText(sign.getAddress());
        ((TextView) view.findViewById(R.id.sign_state)).setText(sign.getRemark());
        return view;
    }
}
