package com.lantalor.adapter;

import android.content.Context;

import com.lantalor.entities.User;

import java.util.List;

/**
 * One level of the organisation to tick copy recipients in: departments (type "1") are shown to
 * open, only members (type "2") carry a tick.
 */
public class ChooseCopyInFrameAdapter extends ChooseCopyAdapter {

    public ChooseCopyInFrameAdapter(Context context, List<User> list, ToggleAllListener listener) {
        super(context, list, listener);
        letters = false;
    }

    @Override
    boolean isTickable(User u) {
        return u.getType().equals("2");
    }
}
