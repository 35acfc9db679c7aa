package com.lantalor.entities;

/**
 * An attendance record (WorkService signlist): its key and what its row shows.
 */
public class Sign {
    private String majorkey = "";
    private String addtime = "";
    private String splace = "";
    private String succyn = "";

    public String getMajorkey() {
        return majorkey;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getSplace() {
        return splace;
    }

    public String getSuccyn() {
        return succyn;
    }
}
