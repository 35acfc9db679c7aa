package com.lantalor.adapter;

import android.content.Context;

import com.lantalor.entities.User;

import java.util.List;

/**
 * The copy recipients this user chose before, in the server's order (no letter headers), to tick.
 */
public class ChooseCopyForCommonAdapter extends ChooseCopyAdapter {

    public ChooseCopyForCommonAdapter(Context context, List<User> list, ToggleAllListener listener) {
        super(context, list, listener);
        letters = false;
    }
}
