// Plain stand-in for XUpdate's IUpdateHttpService (com.xuexiang.xupdate.proxy): the network service an
// update check would use, implemented by the app's OKHttpUpdateHttpService; the stand-in checks for no
// update, so it calls none of it.
package com.xuexiang.xupdate.proxy;

public interface IUpdateHttpService {
}
