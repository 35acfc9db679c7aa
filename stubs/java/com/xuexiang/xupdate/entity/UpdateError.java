// Plain stand-in for XUpdate's UpdateError (com.xuexiang.xupdate.entity): an update failure's code and detail.
package com.xuexiang.xupdate.entity;

public class UpdateError {
    private final int code;
    private final String detailMsg;

    public UpdateError(int code, String detailMsg) {
        this.code = code;
        this.detailMsg = detailMsg;
    }

    public int getCode() {
        return code;
    }

    public String getDetailMsg() {
        return detailMsg;
    }
}
