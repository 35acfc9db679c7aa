// Part of the small working replacement of AndPermission (com.yanzhenjie.permission), not served, its Rationale: explains the request
// before it is asked again.
package com.yanzhenjie.permission;

import android.content.Context;

public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}
