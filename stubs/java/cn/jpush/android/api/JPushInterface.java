// Plain stand-in for JPush (cn.jpush.android.api.JPushInterface): a push service, not rebuilt; it
// keeps the alias and whether push is stopped, and delivers no messages.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean debug;
    private static boolean stopped;
    private static String alias = "";

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        stopped = false;
        if (debug) {
            Log.d("JPush", "init " + context.getPackageName());
        }
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        if (debug) {
            Log.d("JPush", "alias " + sequence + " " + alias);
        }
    }
}
