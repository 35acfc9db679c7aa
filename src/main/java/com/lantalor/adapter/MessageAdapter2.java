/*
 * Binds system messages to item_xtmessage rows, writing each title and a read-state label whose
 * text and colour depend on bl_read.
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
import com.lantalor.entities.SystemMessage;

import java.util.ArrayList;

/**
 * Rows of 系统消息: the title, and 未读 until the message is read (bl_read "Y"). The list view is
 * not needed by the rows.
 */
public class MessageAdapter2 extends BaseAdapter {
    private Context context;
    private ArrayList<SystemMessage> list;

    /**
     * The XListView argument is accepted but not stored. The list is kept by reference and must
     * not be null, since getCount calls size on it.
     */
    public MessageAdapter2(Context context, ArrayList<SystemMessage> list, XListView lv) {
        this.context = context;
        this.list = list;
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
        // A given convertView is reused, otherwise the row is inflated. No holder is cached, so
        // both children are looked up on every bind.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_xtmessage, parent, false);
        SystemMessage msg = list.get(position);
        ((TextView) view.findViewById(R.id.msg_title)).setText(msg.getTittle());
        TextView state = (TextView) view.findViewById(R.id.msg_state);
        // Only the exact string "Y" counts as read and gives 已读 in text_grey. Any other value,
        // such as "N", gives 未读 in red. getBl_read must not return null.
        boolean read = msg.getBl_read().equals("Y");
        state.setText(read ? "已读" : "未读");
        state.setTextColor(context.getResources().getColor(read ? R.color.text_grey : R.color.red));
        return view;
    }
}
