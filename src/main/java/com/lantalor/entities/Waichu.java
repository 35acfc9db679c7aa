/*
 * Holds the detail of a 外出申请 in flat string fields, one getter each. It has no setters, so only
 * whatever fills the fields directly can set them. Its nested Approvers and Img types match those
 * of TongYong and Wupin. The single difference is that each step's id field here is goutdoid.
 */
package com.lantalor.entities;

import java.util.ArrayList;

/**
 * A 外出申请 as the detail call sends it: the applicant, the type's fields, the approval steps,
 * the copy list's names and the pictures. revoke: "1" may be revoked, "2" revoked, "0" no longer.
 */
public class Waichu {
    /**
     * These four header fields have the same names and roles as in TongYong and Wupin; the fields
     * after revoke are the ones this type alone carries.
     */
    private String memname = "";
    private String userimageurl = "";
    private String filldt = "";
    /**
     * Held as a string, so callers compare it with "1", "2" or "0" and not as a number.
     */
    private String revoke = "";
    private String goutreson = "";
    private String stdt = "";
    private String enddt = "";
    private String goutdays = "";
    private String goutplace = "";
    private String wagent = "";
    private String wagntposit = "";
    private String wagentphno = "";
    private String emal = "";
    private String memid = "";
    /**
     * The three lists start empty, never null, so a record that was sent without pictures or steps
     * still gives a list to loop over.
     */
    private ArrayList<String> note = new ArrayList<String>();
    private ArrayList<Img> img = new ArrayList<Img>();
    private ArrayList<Approvers> approvers = new ArrayList<Approvers>();

    public String getMemname() {
        return memname;
    }

    public String getUserimageurl() {
        return userimageurl;
    }

    public String getFilldt() {
        return filldt;
    }

    public String getRevoke() {
        return revoke;
    }

    public String getGoutreson() {
        return goutreson;
    }

    public String getStdt() {
        return stdt;
    }

    public String getEnddt() {
        return enddt;
    }

    public String getGoutdays() {
        return goutdays;
    }

    public String getGoutplace() {
        return goutplace;
    }

    public String getWagent() {
        return wagent;
    }

    public String getWagntposit() {
        return wagntposit;
    }

    public String getWagentphno() {
        return wagentphno;
    }

    public String getEmal() {
        return emal;
    }

    public String getMemid() {
        return memid;
    }

    public ArrayList<String> getNote() {
        return note;
    }

    public ArrayList<Img> getImg() {
        return img;
    }

    /**
     * Returns the field itself, not a copy, so a caller that changes the list changes this record.
     */
    public ArrayList<Approvers> getApprovers() {
        return approvers;
    }

    /** One approval step: level rseq, its approver, and the decision (NA until acted on). */
    public static class Approvers {
        /**
         * Each step starts with every field "" and has only getters.
         */
        private String apprname = "";
        private String apprtime = "";
        private String appruserid = "";
        private String rseq = "";
        private String appropin = "";
        private String opinion = "";
        /**
         * Only this step id differs from the Approvers of TongYong (commondoid) and Wupin
         * (requistdoid). Code that handles several types must read it through this getter.
         */
        private String goutdoid = "";

        public String getApprname() {
            return apprname;
        }

        public String getApprtime() {
            return apprtime;
        }

        public String getAppruserid() {
            return appruserid;
        }

        public String getRseq() {
            return rseq;
        }

        public String getAppropin() {
            return appropin;
        }

        public String getOpinion() {
            return opinion;
        }

        public String getGoutdoid() {
            return goutdoid;
        }
    }

    /** One picture of the application, by URL. */
    public static class Img {
        private String imgurl = "";

        public String getImgurl() {
            return imgurl;
        }
    }
}
