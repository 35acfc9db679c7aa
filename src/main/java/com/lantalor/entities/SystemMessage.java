package com.lantalor.entities;

/**
 * A system message (newWork systemNotice): its title, notice page link and read flag ("Y" read).
 */
public class SystemMessage {
    private String msgid = "";
    private String tittle = "";
    private String intellink = "";
    private String bl_read = "";

    public String getMsgid() {
        return msgid;
    }

    public String getTittle() {
        return tittle;
    }

    public String getIntellink() {
        return intellink;
    }

    public String getBl_read() {
        return bl_read;
    }

    public void setBl_read(String bl_read) {
        this.bl_read = bl_read;
    }
}
