package com.lantalor.entities;

/**
 * A row of the approval lists (我发起的, 我审批的): which kind of application (sptype: OFFWORK, EXP,
 * BUSITRIP, GOUT, REQUIST, COMMON), its key (majorkey), its applicant, when it was filled in and its
 * status (NA, AGR, DIS, REF; REV once revoked).
 */
public class Shenpi {
    private String sptype = "";
    private String majorkey = "";
    private String memname = "";
    private String userimageurl = "";
    private String filldt = "";
    private String status = "";

    public String getSptype() {
        return sptype;
    }

    public String getMajorkey() {
        return majorkey;
    }

    public String getMemname() {
        return memname;
    }

    public String getUserimageurl() {
        return userimageurl;
    }

    public String getFilldt() {
        return filldt;
    }

    public String getStatus() {
        return status;
    }
}
