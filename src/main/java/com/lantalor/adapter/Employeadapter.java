/*
 * Draws person and department rows in item_people, with a ViewHolder cached in each row's tag.
 * getView picks the department or person look by type. When letters is on, it asks
 * getPositionForSelection whether this row is the first with its pinyin initial, so only that row
 * shows the header. Every bind hides the call button and the check box; ChooseCopyAdapter shows
 * the box again after calling this getView.
 */
package com.lantalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrizo.ui.CircleUserImageView;
import com.miderex.bx.R;
import com.lantalor.entities.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a member list in item_people: a type "1" row is a department (its name and an arrow), any
 * other row a person (avatar, name, position). With letters on, the first row of each pinyin
 * initial carries that letter as a header.
 */
public class Employeadapter extends BaseAdapter {
    /**
     * Protected so subclasses read and tick the same rows; a null list becomes an empty one.
     */
    protected List<User> list;
    private Context context;
    /**
     * Off by default; subclasses in this package turn headers on or off.
     */
    boolean letters;

    /**
     * The public constructor takes an ArrayList and forwards to the package one that accepts any
     * List.
     */
    public Employeadapter(Context context, ArrayList<User> list) {
        this(context, (List<User>) list);
    }

    Employeadapter(Context context, List<User> list) {
        if (list == null)
            this.list = new ArrayList<User>();
        else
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

    /** The first row whose pinyin initial is section, or -1 if none. */
    public int getPositionForSelection(int section) {
        // Linear scan from the top, so headers group only if the list is sorted by initial. A row
        // with empty pinyin never matches, and section is compared to the char's code, e.g. asking
        // for 'B' with initials A, A, B returns 2.
        for (int i = 0; i < list.size(); i++) {
            String first = list.get(i).getFirstPinYin();
            if (first.length() > 0 && first.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_people, parent, false);
            holder.letter = (TextView) view.findViewById(R.id.people_letter);
            holder.cb = (CheckBox) view.findViewById(R.id.people_cb);
            holder.icon = (CircleUserImageView) view.findViewById(R.id.people_icon);
            holder.name = (TextView) view.findViewById(R.id.people_name);
            holder.post = (TextView) view.findViewById(R.id.people_post);
            holder.call = (ImageView) view.findViewById(R.id.people_call);
            holder.arrow = (TextView) view.findViewById(R.id.people_arrow);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        User u = list.get(position);
        boolean dept = u.getType().equals("1");
        String first = u.getFirstPinYin();
        // A header shows only on the first row of its initial; e.g. initials A, A, B put headers
        // on rows 0 and 2.
        if (letters && first.length() > 0 && getPositionForSelection(first.charAt(0)) == position) {
            holder.letter.setText(first);
            holder.letter.setVisibility(View.VISIBLE);
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        // Departments show no avatar, the entname, an empty position line and an arrow; people
        // show avatar, memname and positiondscr.
        holder.icon.setVisibility(dept ? View.GONE : View.VISIBLE);
        if (!dept) {
            holder.icon.setImageUrl3(u.getIconimageurl());
        }
        holder.name.setText(dept ? u.getEntname() : u.getMemname());
        holder.post.setText(dept ? "" : u.getPositiondscr());
        holder.arrow.setVisibility(dept ? View.VISIBLE : View.GONE);
        // Reset on every bind; subclasses that need the check box turn it on afterwards.
        holder.call.setVisibility(View.GONE);
        holder.cb.setVisibility(View.GONE);
        return view;
    }

    static class ViewHolder {
        TextView letter;
        CheckBox cb;
        CircleUserImageView icon;
        TextView name;
        TextView post;
        ImageView call;
        TextView arrow;
    }
}
