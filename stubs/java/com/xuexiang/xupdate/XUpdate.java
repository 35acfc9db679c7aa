// Plain stand-in for XUpdate (com.xuexiang.xupdate): an app-store update service, not rebuilt; it keeps
// the settings Global.onCreate gives it and checks for no update.
package com.xuexiang.xupdate;

import android.app.Application;
import android.util.Log;

import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.util.Map;
import java.util.TreeMap;

public class XUpdate {
    private static final XUpdate instance = new XUpdate();
    private final Map<String, Object> params = new TreeMap<>();
    private boolean debug, wifiOnly, get, autoMode;
    private OnUpdateFailureListener failureListener;
    private IUpdateHttpService httpService;

    public static XUpdate get() {
        return instance;
    }

    public XUpdate debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public XUpdate isWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    public XUpdate isGet(boolean get) {
        this.get = get;
        return this;
    }

    public XUpdate isAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
        return this;
    }

    public XUpdate param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        failureListener = listener;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService service) {
        httpService = service;
        return this;
    }

    /**
     * Here init only writes the settings to the log, and only in debug mode; the library's init
     * also keeps the application for later update checks.
     */
    public void init(Application application) {
        if (debug) {
            Log.d("XUpdate", "init " + application.getPackageName() + " " + params + " wifiOnly=" + wifiOnly
                    + " get=" + get + " auto=" + autoMode + " failure=" + failureListener + " http=" + httpService);
        }
    }
}
