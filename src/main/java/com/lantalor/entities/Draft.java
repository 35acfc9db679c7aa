package com.lantalor.entities;

/**
 * A row of the drafts box: its kind (typeId qj, bx, cc, wc, wp, ty; d, w, m for logs), its key
 * (hoid), its main text (content) and when it was saved (time).
 */
public class Draft {
    private String typeId = "";
    private String hoid = "";
    private String content = "";
    private String time = "";

    public String getTypeId() {
        return typeId;
    }

    public String getHoid() {
        return hoid;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
