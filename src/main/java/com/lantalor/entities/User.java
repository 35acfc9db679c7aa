/*
 * Holds a company member as string fields, with getters and, for some fields, setters. The server
 * fills useroid, guid, memid, memname and the rest. The same class serves both people and
 * department rows, told apart by type. talkStatus, firstPinYin and isCheck are the fields that
 * callers set themselves through their setters, alongside the few server fields that also have
 * one.
 */
package com.lantalor.entities;

import java.io.Serializable;

/**
 * A member of a company, as the server sends it (login answer, member lists, department rows).
 * Rows of a department list carry type "1" (a department: enterpriseoid, entname) or "2" (a person).
 */
public class User implements Serializable {
    /**
     * Fixed so that serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every string field starts as "", so a getter gives "" rather than null for a value never
     * filled in.
     */
    private String useroid = "";
    private String guid = "";
    private String memid = "";
    private String memname = "";
    private String entname = "";
    private String enterpriseoid = "";
    private String positiondscr = "";
    private String iconimageurl = "";
    private String topentname = "";
    private String topentaddr = "";
    private String topenterpriseoid = "";
    private String memtype = "";
    private String type = "";
    private String talkStatus = "";
    /**
     * Has a setter, so a caller can store the sort key it needs for this member.
     */
    private String firstPinYin = "";
    /**
     * A primitive that starts false, so an unset member reads as not checked.
     */
    private boolean isCheck;

    public String getUseroid() {
        return useroid;
    }

    public void setUseroid(String useroid) {
        this.useroid = useroid;
    }

    public String getGuid() {
        return guid;
    }

    public String getMemid() {
        return memid;
    }

    public void setMemid(String memid) {
        this.memid = memid;
    }

    public String getMemname() {
        return memname;
    }

    public void setMemname(String memname) {
        this.memname = memname;
    }

    public String getEntname() {
        return entname;
    }

    public String getEnterpriseoid() {
        return enterpriseoid;
    }

    public String getPositiondscr() {
        return positiondscr;
    }

    public void setPositiondscr(String positiondscr) {
        this.positiondscr = positiondscr;
    }

    public String getIconimageurl() {
        return iconimageurl;
    }

    public void setIconimageurl(String iconimageurl) {
        this.iconimageurl = iconimageurl;
    }

    public String getTopentname() {
        return topentname;
    }

    public String getTopentaddr() {
        return topentaddr;
    }

    public String getTopenterpriseoid() {
        return topenterpriseoid;
    }

    public String getMemtype() {
        return memtype;
    }

    public String getType() {
        return type;
    }

    public String getTalkStatus() {
        return talkStatus;
    }

    public void setTalkStatus(String talkStatus) {
        this.talkStatus = talkStatus;
    }

    public String getFirstPinYin() {
        return firstPinYin;
    }

    public void setFirstPinYin(String firstPinYin) {
        this.firstPinYin = firstPinYin;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Unboxes its argument, so passing null throws a NullPointerException; setCheck below writes
     * the same field from a primitive.
     */
    public void setIsCheck(Boolean isCheck) {
        this.isCheck = isCheck;
    }

    public void setCheck(boolean check) {
        this.isCheck = check;
    }
}
