package com.lantalor.entities;

/**
 * A field check-in record (OutWorkService OutWorkList): its id and what its row shows.
 */
public class Sign2 {
    private String id = "";
    private String addtime = "";
    private String address = "";
    private String remark = "";

    public String getId() {
        return id;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }
}
