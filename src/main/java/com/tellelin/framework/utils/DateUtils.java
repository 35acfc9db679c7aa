package com.tellelin.framework.utils;

import android.content.Context;

/**
 * The "last refreshed" label of the pull-to-refresh lists: today's date and the time now.
 */
public class DateUtils {
    public static String getTimeLabel(Context context) {
        return android.text.format.DateUtils.formatDateTime(context, System.currentTimeMillis(),
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME
                        | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
    }
}
