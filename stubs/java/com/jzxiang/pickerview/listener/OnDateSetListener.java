// Part of the small working replacement of the jzxiang picker (not served), its OnDateSetListener: told the chosen millis.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
