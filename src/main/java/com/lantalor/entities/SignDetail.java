/*
 * Holds one check-in record's detail as string fields with getters only: who checked in (userimg,
 * memname), when and where, the remark and imgurl, and succyn with failreason.
 */
package com.lantalor.entities;

/**
 * One check-in record's detail (OutWorkService WorkDetails).
 */
public class SignDetail {
    /**
     * Every field starts as "" and has no setter, so a field left unfilled reads as "" rather than
     * null.
     */
    private String userimg = "";
    private String memname = "";
    private String addtime = "";
    private String address = "";
    private String remark = "";
    private String imgurl = "";
    private String succyn = "";
    private String failreason = "";

    public String getUserimg() {
        return userimg;
    }

    public String getMemname() {
        return memname;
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

    public String getImgurl() {
        return imgurl;
    }

    public String getSuccyn() {
        return succyn;
    }

    public String getFailreason() {
        return failreason;
    }
}
