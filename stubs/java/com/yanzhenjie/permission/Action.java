// Part of the small working replacement of AndPermission (com.yanzhenjie.permission), not served, its Action: told the permissions granted or denied.
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
