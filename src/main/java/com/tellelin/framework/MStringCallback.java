package com.tellelin.framework;

import com.zhy.http.okhttp.callback.Callback;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * The callback that Global's requests take: MAQuery wraps it in MCallback, which parses the
 * envelope, so callers only give onResponse and onError.
 */
public abstract class MStringCallback extends Callback<JSONObject> {
    @Override
    public JSONObject parseNetworkResponse(Response response) throws Exception {
        return new JSONObject(response.body().string());
    }
}
