// Plain stand-in for XUpdate's IUpdateHttpService (com.xuexiang.xupdate.proxy): the network call an
// update check would make, implemented by the app's OKHttpUpdateHttpService.
package com.xuexiang.xupdate.proxy;

import java.util.Map;

public interface IUpdateHttpService {
    void asyncGet(String url, Map<String, Object> params, Callback callBack);

    interface Callback {
        void onSuccess(String result);

        void onError(Throwable error);
    }
}
