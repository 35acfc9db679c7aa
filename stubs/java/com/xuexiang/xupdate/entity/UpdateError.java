// Plain stand-in for XUpdate's UpdateError (com.xuexiang.xupdate.entity): an update failure's code and detail.
package com.xuexiang.xupdate.entity;

public class UpdateError {
    private int code;
    private String detailMsg = "";

    public int getCode() {
        return code;
    }

    public String getDetailMsg() {
        return detailMsg;
    }
}
