package com.lantalor.entities;

import java.util.ArrayList;

/**
 * A work log (day "D", week "W" or month "M") as the log lists and the log detail send it, with its
 * copy recipients' names and its pictures.
 */
public class Daily {
    private String loghoid = "";
    private String logtype = "";
    private String userimageurl = "";
    private String memname = "";
    private String compwork = "";
    private String unfinish = "";
    private String coordwork = "";
    private String memo = "";
    private String logdate = "";
    private ArrayList<String> note = new ArrayList<>();
    private ArrayList<Img> img = new ArrayList<>();

    /** A picture of the log, by URL. */
    public static class Img {
        private String imgurl = "";

        public String getImgurl() {
            return imgurl;
        }
    }

    public String getLoghoid() {
        return loghoid;
    }

    public String getLogtype() {
        return logtype;
    }

    public String getUserimageurl() {
        return userimageurl;
    }

    public String getMemname() {
        return memname;
    }

    public String getCompwork() {
        return compwork;
    }

    public String getUnfinish() {
        return unfinish;
    }

    public String getCoordwork() {
        return coordwork;
    }

    public String getMemo() {
        return memo;
    }

    public String getLogdate() {
        return logdate;
    }

    public ArrayList<String> getNote() {
        return note;
    }

    public ArrayList<Img> getImg() {
        return img;
    }
}
