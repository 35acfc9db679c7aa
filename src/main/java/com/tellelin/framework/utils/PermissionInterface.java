package com.tellelin.framework.utils;

/**
 * The outcome of a runtime permission request made through PermissionUtil.
 */
public interface PermissionInterface {
    PermissionInterface success();

    PermissionInterface failed();
}
