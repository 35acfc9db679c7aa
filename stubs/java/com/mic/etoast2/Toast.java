// Stand-in for EToast2 (com.mic.etoast2.Toast), not served: a small working replacement over
// android.widget.Toast; a duration above 2000 ms shows long, otherwise short.
package com.mic.etoast2;

import android.content.Context;

public class Toast {
    private final android.widget.Toast toast;

    private Toast(android.widget.Toast toast) {
        this.toast = toast;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return new Toast(android.widget.Toast.makeText(context, text, length(duration)));
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getText(resId), duration);
    }

    private static int length(int duration) {
        return duration > 2000 || duration == android.widget.Toast.LENGTH_LONG
                ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT;
    }

    public void show() {
        toast.show();
    }
}
