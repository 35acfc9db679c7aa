// Stand-in for AndPermission's runtime request (com.yanzhenjie.permission.runtime), not served: a small working
// replacement over the platform's runtime permission request. Granted permissions answer at once;
// otherwise the rationale (if any) is shown when the platform advises it, then the platform asks the
// user through a headless fragment of the calling activity.
package com.yanzhenjie.permission.runtime;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Permission checks refuse whatever is not yet granted; with none refused, granted gets the whole
 * list, otherwise a headless fragment asks the platform, removes itself and checks again, and
 * granted gets the whole list or denied gets only the refused names.
 */
public class PermissionRequest implements RequestExecutor {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private Rationale<List<String>> rationale;
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    public PermissionRequest(Context context) {
        this.context = context;
    }

    public PermissionRequest permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public PermissionRequest permission(String[]... groups) {
        for (String[] group : groups) {
            permissions.addAll(Arrays.asList(group));
        }
        return this;
    }

    public PermissionRequest rationale(Rationale<List<String>> rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        List<String> refused = refused();
        if (refused.isEmpty()) {
            granted.onAction(permissions);
        } else if (!(context instanceof Activity)) {
            denied.onAction(refused);
        } else if (rationale != null && advised((Activity) context, refused)) {
            rationale.showRationale(context, refused, this);
        } else {
            execute();
        }
    }

    @Override
    public void execute() {
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, "permission").commitAllowingStateLoss();
    }

    @Override
    public void cancel() {
        denied.onAction(refused());
    }

    private List<String> refused() {
        List<String> refused = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                refused.add(permission);
            }
        }
        return refused;
    }

    private static boolean advised(Activity activity, List<String> refused) {
        for (String permission : refused) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static class RequestFragment extends Fragment {
        PermissionRequest request;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(request.permissions.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            List<String> refused = request.refused();
            if (refused.isEmpty()) {
                request.granted.onAction(request.permissions);
            } else {
                request.denied.onAction(refused);
            }
        }
    }
}
