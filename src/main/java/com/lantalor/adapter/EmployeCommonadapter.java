package com.lantalor.adapter;

import android.content.Context;

import com.lantalor.entities.User;

import java.util.ArrayList;

/**
 * The approvers this user picked before: person rows as Employeadapter draws them.
 */
public class EmployeCommonadapter extends Employeadapter {

    public EmployeCommonadapter(Context context, ArrayList<User> list) {
        super(context, list);
    }
}
