/*
 * Wraps a caller's Callback. It parses the response body as JSON, turns some server result codes
 * into errors, passes the outcome on, and then dismisses the attached loading dialog. A result of
 * -2 logs the user out and opens LoginActivity. A result of 2 counts as success only when
 * resultcode is 1. On failure it shows a toast before passing the exception on.
 */
package com.tellelin.framework;

import android.content.Intent;
import android.util.Log;

import com.tellelin.thm.Global;
import com.lantalor.activities.LoginActivity;
import com.mic.etoast2.Toast;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MCallback extends Callback<JSONObject> {
    private LoadingDialog ld;
    private Callback callback;

    /**
     * Protected, so only classes in this package, such as MAQuery, or subclasses can create one.
     */
    protected MCallback(Callback _mcallback) {
        super();
        callback = _mcallback;
    }

    /**
     * Global.getContext() is used as the context, which the code treats as an application context.
     * That is why FLAG_ACTIVITY_NEW_TASK is needed, and CLEAR_TASK leaves LoginActivity as the
     * only screen in the new task.
     */
    private void goOut() {
        Global.logout(true);
        Intent intent = new Intent(Global.getContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Global.getContext().startActivity(intent);
    }

    @Override
    public JSONObject parseNetworkResponse(Response response) throws Exception {
        // The body can be read only once. Text that is not JSON throws JSONException, which is
        // rethrown, so the request ends in onError.
        String str = response.body().string();
        try {
            JSONObject jo = new JSONObject(str);

            if (Global.DEBUG)
                Log.i("framework", "RESPONSE==" + jo + "\n");

            // getInt and getString throw when "result" or "msg" is missing, so such a reply also
            // ends in onError.
            int result = jo.getInt("result");
            String msg = jo.getString("msg");

            // For example, {"result":-2,"msg":"x"} logs the user out and throws Exception("x"), so
            // onError shows "x" in a toast.
            if (result == -2) {
                goOut();
                throw new Exception(msg);
            }

            // result 2 with resultcode 0 throws msg. result 2 with resultcode 1, or any other
            // result except -2, returns the object.
            if (result == 2) {
                int resultcode = jo.getInt("resultcode");
                if (resultcode != 1) {
                    throw new Exception(msg);
                }
            }
            return jo;
        } catch (JSONException e) {
            throw (e);
        }
    }

    @Override
    public void onError(Call call, Exception e) {
        e.printStackTrace();
        String msg = e.getMessage();
        // When the exception has no message, no toast is shown; the error is only passed on and
        // the dialog closed.
        if (msg == null) {
            callback.onError(call, e);
            if (ld != null && ld.isShowing()) {
                ld.dismiss();
            }
            return;
        }
        // A message starting with "Unable" gets a fixed network-failure text instead. Any other
        // message is shown as it is.
        if (msg.startsWith("Unable")) {
            Toast.makeText(Global.getInstance(), "网络连接失败，请检查网络设置。", 2000).show();
        } else
            Toast.makeText(Global.getInstance(), e.getMessage(), 2000).show();
        callback.onError(call, e);
        if (ld != null && ld.isShowing()) {
            ld.dismiss();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // The wrapped callback runs first, and the dialog is dismissed only after it returns.
        callback.onResponse(response);
        if (ld != null && ld.isShowing()) {
            ld.dismiss();
        }
    }

    public void setLd(LoadingDialog ld) {
        this.ld = ld;
    }
}
