// Plain stand-in for the Baidu map SDK (com.baidu.mapapi): a map renderer, not rebuilt; nothing to set up.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {
    public static void initialize(Context context) {
        Log.d("SDKInitializer", "map stand-in for " + context.getPackageName());
    }
}
