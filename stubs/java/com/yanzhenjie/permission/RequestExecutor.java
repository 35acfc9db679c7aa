// Stand-in for AndPermission's RequestExecutor (com.yanzhenjie.permission), not served: goes on with,
// or cancels, a request held by a rationale.
package com.yanzhenjie.permission;

public interface RequestExecutor {
    void execute();

    void cancel();
}
