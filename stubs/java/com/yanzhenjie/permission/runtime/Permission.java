// Part of the small working replacement of AndPermission (com.yanzhenjie.permission), not served, its runtime.Permission: the
// permission groups this app asks for and their readable names.
package com.yanzhenjie.permission.runtime;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Permission {
    public static final class Group {
        public static final String[] CAMERA = {Manifest.permission.CAMERA};
        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * This stub ignores the context and gives fixed Chinese names, falling back to the text after
     * the last dot, whereas AndPermission reads its permission names from string resources.
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name;
            if (permission.equals(Manifest.permission.CAMERA)) {
                name = "相机";
            } else if (permission.contains("EXTERNAL_STORAGE")) {
                name = "存储";
            } else if (permission.contains("LOCATION")) {
                name = "位置信息";
            } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                name = "电话";
            } else {
                name = permission.substring(permission.lastIndexOf('.') + 1);
            }
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
