package com.fenrizo.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the base activities: the shutdown broadcast closes every open screen.
 */
public class ABroadCastReceiver extends BroadcastReceiver {
    private static final String SHUTDOWN = "com.fenrizo.shutdownact.crm";

    private final Activity activity;

    public ABroadCastReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SHUTDOWN.equals(intent.getAction())) {
            activity.finish();
        }
    }
}
