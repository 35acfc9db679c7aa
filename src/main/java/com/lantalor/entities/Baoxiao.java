/*
 * Holds one expense application as plain strings and three lists, with getters only and no setters
 * or logic. The approval steps and pictures are nested types, Approvers and Img, that are private
 * to this class.
 */
package com.lantalor.entities;

import java.util.ArrayList;

/**
 * A 报销申请 as the detail call sends it: the applicant, the type's fields, the approval steps,
 * the copy list's names and the pictures. revoke: "1" may be revoked, "2" revoked, "0" no longer.
 */
public class Baoxiao {
    /**
     * Each field starts as "" or an empty list and has no setter, so it can only be filled by
     * reflection. Any key that such filling leaves out keeps its default instead of becoming null.
     */
    private String memname = "";
    private String userimageurl = "";
    private String filldt = "";
    private String revoke = "";
    private String expitems = "";
    private String expamount = "";
    private String exppurp = "";
    private String billinfo = "";
    private String candno = "";
    private String payee = "";
    private String purdetail = "";
    private String paymethod = "";
    private String equipnumb = "";
    private String memid = "";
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

    public String getExpitems() {
        return expitems;
    }

    public String getExpamount() {
        return expamount;
    }

    public String getExppurp() {
        return exppurp;
    }

    public String getBillinfo() {
        return billinfo;
    }

    public String getCandno() {
        return candno;
    }

    public String getPayee() {
        return payee;
    }

    public String getPurdetail() {
        return purdetail;
    }

    public String getPaymethod() {
        return paymethod;
    }

    public String getEquipnumb() {
        return equipnumb;
    }

    public String getMemid() {
        return memid;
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
         * The per-type key of the step: GoOut names this field busitripdoid and Qingjia names it
         * offworkdoid.
         */
        private String expdoid = "";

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

        public String getExpdoid() {
            return expdoid;
        }
    }

    /** One picture of the application, by URL. */
    public static class Img {
        /**
         * This has the same shape as the Img of the other applications but is a separate class,
         * which is why each ShowPicAdapter takes its own Img type.
         */
        private String imgurl = "";

        public String getImgurl() {
            return imgurl;
        }
    }
}
