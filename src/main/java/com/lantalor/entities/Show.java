package com.lantalor.entities;

/**
 * Whether a form's optional row (colid, the column of the form's table) is shown: visyn "1".
 */
public class Show {
    private String colid = "";
    private String visyn = "";

    public String getColid() {
        return colid;
    }

    public String getVisyn() {
        return visyn;
    }
}
