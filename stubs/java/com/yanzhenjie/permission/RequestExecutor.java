// Part of the small working replacement of AndPermission (com.yanzhenjie.permission), not served, its RequestExecutor: goes on with,
// or cancels, a request held by a rationale.
package com.yanzhenjie.permission;

public interface RequestExecutor {
    void execute();

    void cancel();
}
