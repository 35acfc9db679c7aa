/*
 * Binds each Shenyue to a list_item_dailydetail row, with a ViewHolder cached on the row's tag.
 * rseq picks the level label from LEVELS, an empty apprtime shows as pending, and the opinion is
 * shown as given.
 */
package com.lantalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miderex.bx.R;
import com.lantalor.entities.Shenyue;

import java.util.ArrayList;

/**
 * The review rows of a work log: level, reviewer, opinion and time ("处理中..." while pending).
 */
public class Dailydetaildapter extends BaseAdapter {
    /**
     * Indexed by rseq minus one, so only rseq 1 to 4 have labels.
     */
    private static final String[] LEVELS = {"初级审批人", "二级审批人", "三级审批人", "四级审批人"};
    private ArrayList<Shenyue> list;
    private Context context;

    public Dailydetaildapter(Context context, ArrayList<Shenyue> list) {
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
            view = LayoutInflater.from(context).inflate(R.layout.list_item_dailydetail, parent, false);
            holder.num = (TextView) view.findViewById(R.id.num);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.opinion = (TextView) view.findViewById(R.id.opinion);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        Shenyue sy = list.get(position);
        // rseq must be numeric text or parseInt throws; e.g. "2" gives index 1, 二级审批人, while "0"
        // or "5" fall outside and leave the label empty.
        int level = Integer.parseInt(sy.getRseq()) - 1;
        holder.num.setText(level >= 0 && level < LEVELS.length ? LEVELS[level] : "");
        holder.name.setText(sy.getApprname());
        holder.time.setText(sy.getApprtime().equals("") ? "处理中..." : sy.getApprtime());
        holder.opinion.setText(sy.getOpinion());
        return view;
    }

    public static class ViewHolder {
        TextView num;
        TextView name;
        TextView time;
        TextView opinion;
    }
}
