package com.fenrizo.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the base activities for the shutdown broadcast: it closes every open screen.
 */
public class ABroadCastReceiver extends BroadcastReceiver {
    private final Activity activity;

    public ABroadCastReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
