/*
 * Adds ticking to Employeadapter's rows. toggleItem flips one member and tells the listener
 * whether every tickable row is now ticked. toggleAll sets all tickable rows at once. getView
 * shows the check box only on tickable rows. The tick lives on each User through setCheck, so it
 * outlasts rebinding and is read back from the list.
 */
package com.lantalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lantalor.entities.User;

import java.util.List;

/**
 * Members to tick as copy recipients, sorted by pinyin with letter headers. After each single
 * toggle the listener learns whether every tickable row is now ticked.
 */
public class ChooseCopyAdapter extends Employeadapter {

    public interface ToggleAllListener {
        void onToggleAll(boolean flag);
    }

    private ToggleAllListener listener;

    public ChooseCopyAdapter(Context context, List<User> list, ToggleAllListener listener) {
        super(context, list);
        this.listener = listener;
        letters = true;
    }

    /**
     * Subclasses narrow this; here every row can be ticked.
     */
    boolean isTickable(User u) {
        return true;
    }

    public void toggleItem(int position) {
        User u = list.get(position);
        u.setCheck(!u.isCheck());
        notifyDataSetChanged();
        boolean all = true;
        for (User user : list) {
            // Rows that can't be ticked are not counted, so an empty list, or one with no tickable
            // rows, reports all ticked.
            if (isTickable(user) && !user.isCheck()) {
                all = false;
                break;
            }
        }
        listener.onToggleAll(all);
    }

    /**
     * Unlike toggleItem, this does not call the listener.
     */
    public void toggleAll(boolean check) {
        for (User user : list) {
            if (isTickable(user)) {
                user.setCheck(check);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base getView hides the box; this shows it again on tickable rows after the base has
        // set name, icon and header.
        View view = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        User u = list.get(position);
        holder.cb.setVisibility(isTickable(u) ? View.VISIBLE : View.GONE);
        holder.cb.setChecked(u.isCheck());
        return view;
    }
}
