package com.tellelin.framework.utils;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;

/**
 * XUpdate's network service, which Global hands to XUpdate; the update service calls none of it.
 */
public class OKHttpUpdateHttpService implements IUpdateHttpService {
}
