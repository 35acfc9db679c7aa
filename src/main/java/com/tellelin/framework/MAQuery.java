/*
 * Static helpers that send form POST requests through OkHttpUtils. Most variants wrap the caller's
 * Callback in an MCallback, which checks the JSON result and dismisses the loading dialog. The
 * variants differ in whether they add the useroid and guid of the logged-in user and whether they
 * attach files. Only one loading dialog is tracked, in the static field ld, so showing a new one
 * dismisses the previous one.
 */
package com.tellelin.framework;

import android.content.Context;

import com.miderex.bx.R;
import com.tellelin.thm.Global;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MAQuery {
    /**
     * Shared by every request. A newer request replaces it, so the earlier MCallback keeps a
     * reference to a dialog that has already been dismissed.
     */
    private static LoadingDialog ld;

    public static void ajax(Context context, boolean isViewProgress, String url, Map<String, String> params, Callback callback) {
        MCallback mCallback = new MCallback(callback);
        if (isViewProgress) {
            showLoadingDialog(context);
            // setLd runs after showLoadingDialog, so the callback gets the dialog that was just
            // created, not an earlier one.
            mCallback.setLd(ld);
        }
        // common parameters
        if (Global.user != null) {
            if (params == null) params = new HashMap<String, String>();
            params.put("useroid", Global.getUserInstance().getUseroid());
            params.put("guid", Global.getUserInstance().getGuid());
        }

        PostFormBuilder builder = OkHttpUtils.post().url(url);
        // Each entry becomes one form field. With params null and no logged-in user, the request
        // is sent with no fields.
        if (params != null) {
            for (Map.Entry<String, String> map : params.entrySet()) {
                builder.addParams(map.getKey(), map.getValue());
            }
        }
        builder.build().execute(mCallback);
    }

    /**
     * Same as ajax, but params is sent exactly as given, with no user session fields.
     */
    public static void ajax0(Context context, boolean isViewProgress, String url, Map<String, String> params, Callback callback) {
        MCallback mCallback = new MCallback(callback);
        if (isViewProgress) {
            showLoadingDialog(context);
            mCallback.setLd(ld);
        }

        PostFormBuilder builder = OkHttpUtils.post().url(url);
        if (params != null) {
            for (Map.Entry<String, String> map : params.entrySet()) {
                builder.addParams(map.getKey(), map.getValue());
            }
        }
        builder.build().execute(mCallback);
    }

    public static void ajax0withFiles(Context context, boolean isViewProgress, String url, Map<String, String> params, File[] files, Callback callback) {
        MCallback mCallback = new MCallback(callback);
        if (isViewProgress) {
            showLoadingDialog(context);
            mCallback.setLd(ld);
        }
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        if (params != null) {
            for (Map.Entry<String, String> map : params.entrySet()) {
                builder.addParams(map.getKey(), map.getValue());
            }
        }

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Each file is sent under the name "file" plus its index, also used as its
                // filename. For example, two files go out as file0 and file1.
                builder.addFile("file" + i, "file" + i, files[i]);
            }
        }
        builder.build().execute(mCallback);
    }

    public static void ajaxwithFiles(Context context, boolean isViewProgress, String url, Map<String, String> params, File[] files, Callback callback) {
        MCallback mCallback = new MCallback(callback);
        if (isViewProgress) {
            showLoadingDialog(context);
            mCallback.setLd(ld);
        }
        // common parameters
        if (params == null) params = new HashMap<String, String>();
        params.put("useroid", Global.getUserInstance().getUseroid());
        params.put("guid", Global.getUserInstance().getGuid());
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        if (params != null) {
            for (Map.Entry<String, String> map : params.entrySet()) {
                builder.addParams(map.getKey(), map.getValue());
            }
        }

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                builder.addFile("file" + i, "file" + i, files[i]);
            }
        }
        builder.build().execute(mCallback);
    }

    /**
     * Skips MCallback, so no loading dialog is shown, no result code is checked and no toast
     * appears. The raw response string goes straight to the caller's callback.
     */
    public static void ajax0withFile4Portrait(Context context, boolean isViewProgress, String url, Map<String, String> params, String mediaType, File file, final Callback callback) {
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        if (params != null) {
            for (Map.Entry<String, String> map : params.entrySet()) {
                builder.addParams(map.getKey(), map.getValue());
            }
        }

        if (file != null) {
            // Sends a single file under the field name "file0", with mediaType as the second
            // argument of addFile.
            builder.addFile("file0", mediaType, file);
        }
        builder.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                callback.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }

        });
    }

    /**
     * Same as ajax0withFile4Portrait, but the result goes through MCallback, with an optional
     * loading dialog and the session fields when a user is logged in.
     */
    public static void ajaxwithFile4Portrait(Context context, boolean isViewProgress, String url, Map<String, String> params, String mediaType, File file, Callback callback) {
        MCallback mCallback = new MCallback(callback);
        if (isViewProgress) {
            showLoadingDialog(context);
            mCallback.setLd(ld);
        }
        // common parameters
        if (Global.user != null) {
            if (params == null) params = new HashMap<String, String>();
            params.put("useroid", Global.getUserInstance().getUseroid());
            params.put("guid", Global.getUserInstance().getGuid());
        }

        PostFormBuilder builder = OkHttpUtils.post().url(url);
        if (params != null) {
            for (Map.Entry<String, String> map : params.entrySet()) {
                builder.addParams(map.getKey(), map.getValue());
            }
        }

        if (file != null) {
            builder.addFile("file0", mediaType, file);
        }
        builder.build().execute(mCallback);

    }

    /**
     * Dismisses any dialog still showing before creating a new one. Any exception thrown by show
     * is ignored, so the request still goes ahead without a visible dialog.
     */
    private static void showLoadingDialog(Context context) {
        if (ld != null) {
            ld.dismiss();
        }
        ld = new LoadingDialog(context, R.style.loading_dialog);
        try {
            ld.show();
        } catch (Exception e) {

        }
    }
}
