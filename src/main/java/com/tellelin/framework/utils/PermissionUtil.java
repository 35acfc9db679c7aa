/*
 * Wraps runtime permission requests in AndPermission. The two public entry points, one taking
 * single permissions and one taking permission groups, build a request and pass it to request.
 * request attaches RuntimeRationale and maps the granted and denied outcomes onto the caller's
 * PermissionInterface. The version checks are separate helpers for callers.
 */
package com.tellelin.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import java.util.List;

/**
 * Runtime permission requests through AndPermission, explained by RuntimeRationale when the
 * user refused before.
 */
public class PermissionUtil {
    /**
     * API 23 and up, where dangerous permissions have to be asked for at run time.
     */
    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * API 28 and up.
     */
    public static boolean isOverPie() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static void requestPermission(Activity activity, PermissionInterface callback, String... permissions) {
        request(AndPermission.with(activity).runtime().permission(permissions), callback);
    }

    /**
     * Each array is one group of permission strings. This variant takes a Context rather than an
     * Activity.
     */
    public static void requestPermission2(Context context, PermissionInterface callback, String[]... groups) {
        request(AndPermission.with(context).runtime().permission(groups), callback);
    }

    /**
     * The caller's callback must not be null, since one of its methods is always invoked. The
     * PermissionInterface that success or failed returns is ignored.
     */
    private static void request(PermissionRequest request, final PermissionInterface callback) {
        // The rationale is attached before start(), so it is in place for every request that both
        // entry points build.
        request.rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        callback.success();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        callback.failed();
                    }
                })
                .start();
    }
}
