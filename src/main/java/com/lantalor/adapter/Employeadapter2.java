package com.lantalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lantalor.entities.User;

import java.util.List;

/**
 * The company's members sorted by pinyin: letter headers, and a call button on each row that hands
 * the row's position to the listener.
 */
public class Employeadapter2 extends Employeadapter {

    public interface OnitemCallListener {
        void onItemCall(int position);
    }

    private OnitemCallListener listener;

    public Employeadapter2(Context context, List<User> list, OnitemCallListener listener) {
        super(context, list);
        this.listener = listener;
        letters = true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.call.setVisibility(View.VISIBLE);
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemCall(position);
            }
        });
        return view;
    }
}
