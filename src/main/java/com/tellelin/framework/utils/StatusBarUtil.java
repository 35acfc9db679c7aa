/*
 * Sets the status bar's look for an activity's window. It can darken a colour into the bar, make
 * the bar transparent with content drawn under it, or switch its icons to dark.
 * topMarginStatusBarHeight pushes a view down by the bar's height, read from the system dimension,
 * so the view is not covered when content runs under the bar.
 */
package com.tellelin.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours of the status bar, and room for it under screens drawn behind it.
 */
public class StatusBarUtil {
    /**
     * Status bar in color darkened by alpha (0 keeps it, 255 makes it black).
     */
    public static void setColor(Activity activity, int color, int alpha) {
        // Example: rgb(51, 153, 255) with alpha 51 keeps 0.8 of each channel. Rounded, that gives
        // rgb(41, 122, 204).
        float keep = 1 - alpha / 255f;
        int darkened = Color.rgb((int) (Color.red(color) * keep + 0.5), (int) (Color.green(color) * keep + 0.5),
                (int) (Color.blue(color) * keep + 0.5));
        Window window = activity.getWindow();
        // The bar colour is only drawn with the translucent flag cleared and the
        // system-bar-backgrounds flag set, so both are set before the colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darkened);
    }

    /**
     * Content is drawn behind a transparent status bar; needOffsetView, if any, moves down below it.
     */
    public static void setTransparentForImageView(Activity activity, View needOffsetView) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // ORs the new flags into the current ones, so flags set earlier, such as a light status
        // bar, are kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (needOffsetView != null) {
            topMarginStatusBarHeight(activity, needOffsetView);
        }
    }

    /**
     * Dark status bar icons, for light bars.
     */
    public static void setBlackFont(Activity activity) {
        // The light status bar flag exists only from API 23; on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Adds to the current top margin, so calling it twice on one view moves the view down twice.
     * Views whose params have no margins are left unchanged.
     */
    public static void topMarginStatusBarHeight(Context context, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin += getStatusBarHeight(context);
            // The params are set again so the view lays itself out with the new margin.
            view.setLayoutParams(params);
        }
    }

    private static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Gives 0 when the system has no such dimension, so the margin then stays the same.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
