package com.lantalor.entities;

/**
 * A leave type (type, typeName; type "1" counts days, others hours), the leave totals (num,
 * remainder), and an approved leave of 我的假期 (typeName, sdate, edate, offdays, offreason).
 */
public class Rest {
    private String type = "";
    private String typeName = "";
    private String num = "";
    private String remainder = "";
    private String sdate = "";
    private String edate = "";
    private String offdays = "";
    private String offreason = "";

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getNum() {
        return num;
    }

    public String getRemainder() {
        return remainder;
    }

    public String getSdate() {
        return sdate;
    }

    public String getEdate() {
        return edate;
    }

    public String getOffdays() {
        return offdays;
    }

    public String getOffreason() {
        return offreason;
    }
}
