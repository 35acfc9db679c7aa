/*
 * Binds users to item_show_people cells, each with a round avatar loaded from iconimageurl and the
 * member name below it.
 */
package com.lantalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrizo.ui.CircleUserImageView;
import com.miderex.bx.R;
import com.lantalor.entities.User;

import java.util.ArrayList;

/**
 * Avatar and name of each person of a list (copy recipients and the like), in item_show_people cells.
 */
public class ShowManypeopleAdapter extends BaseAdapter {
    private ArrayList<User> list;
    private Context context;

    public ShowManypeopleAdapter(Context context, ArrayList<User> list) {
        this.context = context;
        // Null is replaced by an empty list, so getCount reports 0 and no cell is built.
        this.list = list == null ? new ArrayList<User>() : list;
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
        // A reused cell is fully rebound, because both the avatar URL and the name are set on
        // every call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_show_people, parent, false);
        User u = list.get(position);
        ((CircleUserImageView) view.findViewById(R.id.people_icon)).setImageUrl2(u.getIconimageurl());
        ((TextView) view.findViewById(R.id.people_name)).setText(u.getMemname());
        return view;
    }
}
