/*
 * Holds one business-trip application as plain strings and three lists, with getters only and no
 * setters or logic. The approval steps and pictures are nested types, Approvers and Img, that are
 * private to this class.
 */
package com.lantalor.entities;

import java.util.ArrayList;

/**
 * A 出差申请 as the detail call sends it: the applicant, the type's fields, the approval steps,
 * the copy list's names and the pictures. revoke: "1" may be revoked, "2" revoked, "0" no longer.
 */
public class GoOut {
    /**
     * Each field starts as "" or an empty list and has no setter, so it can only be filled by
     * reflection. Any key that such filling leaves out keeps its default instead of becoming null.
     */
    private String memname = "";
    private String userimageurl = "";
    private String filldt = "";
    private String revoke = "";
    private String tripmission = "";
    private String stdt = "";
    private String enddt = "";
    /**
     * tripdays is stored as sent and is not worked out from stdt and enddt; nothing here keeps the
     * three consistent.
     */
    private String tripdays = "";
    private String tripplace = "";
    private String detladdr = "";
    /**
     * The four peer fields are single strings, not a list, so they hold one companion's details as
     * flat text.
     */
    private String peername = "";
    private String peerphno = "";
    private String peermail = "";
    private String peerposit = "";
    private String accmplace = "";
    private String vehicle = "";
    private String scheduling = "";
    /**
     * Amounts such as budcost are text; code that parses them with Integer.parseInt fails on the
     * default "".
     */
    private String budcost = "";
    private String expappl = "";
    private String tripadv = "";
    private String vistcust = "";
    private ArrayList<String> note = new ArrayList<String>();
    private ArrayList<Img> img = new ArrayList<Img>();
    /**
     * Kept in the order received; nothing here sorts the steps by rseq.
     */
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

    public String getTripmission() {
        return tripmission;
    }

    public String getStdt() {
        return stdt;
    }

    public String getEnddt() {
        return enddt;
    }

    public String getTripdays() {
        return tripdays;
    }

    public String getTripplace() {
        return tripplace;
    }

    public String getDetladdr() {
        return detladdr;
    }

    public String getPeername() {
        return peername;
    }

    public String getPeerphno() {
        return peerphno;
    }

    public String getPeermail() {
        return peermail;
    }

    public String getPeerposit() {
        return peerposit;
    }

    public String getAccmplace() {
        return accmplace;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getScheduling() {
        return scheduling;
    }

    public String getBudcost() {
        return budcost;
    }

    public String getExpappl() {
        return expappl;
    }

    public String getTripadv() {
        return tripadv;
    }

    public String getVistcust() {
        return vistcust;
    }

    /**
     * The list getters hand out the live lists, so a caller that adds or removes items changes
     * this object.
     */
    public ArrayList<String> getNote() {
        return note;
    }

    public ArrayList<Img> getImg() {
        return img;
    }

    public ArrayList<Approvers> getApprovers() {
        return approvers;
    }

    /** One approval step: level rseq, its approver, and the decision (NA until acted on). */
    public static class Approvers {
        private String apprname = "";
        private String apprtime = "";
        private String appruserid = "";
        /**
         * The level is a string, so sorting on it compares text: "10" would sort before "2".
         */
        private String rseq = "";
        private String appropin = "";
        private String opinion = "";
        /**
         * The per-type key of the step: Baoxiao names this field expdoid and Qingjia names it
         * offworkdoid.
         */
        private String busitripdoid = "";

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

        public String getBusitripdoid() {
            return busitripdoid;
        }
    }

    /** One picture of the application, by URL. */
    public static class Img {
        /**
         * This has the same shape as the Img of the other applications but is a separate class,
         * which is why ShowPicAdapter3 takes this Img type.
         */
        private String imgurl = "";

        public String getImgurl() {
            return imgurl;
        }
    }
}
