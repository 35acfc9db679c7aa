package com.lantalor.entities;

/**
 * One review step of a work log: its level rseq, the reviewer, and the opinion and time once
 * reviewed (apprtime "" while pending).
 */
public class Shenyue {
    private String logdoid = "";
    private String rseq = "";
    private String appruserid = "";
    private String apprname = "";
    private String apprtime = "";
    private String opinion = "";

    public String getLogdoid() {
        return logdoid;
    }

    public String getRseq() {
        return rseq;
    }

    public String getAppruserid() {
        return appruserid;
    }

    public String getApprname() {
        return apprname;
    }

    public String getApprtime() {
        return apprtime;
    }

    public String getOpinion() {
        return opinion;
    }
}
