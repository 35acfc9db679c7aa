package com.lantalor.entities;

/**
 * A notice: its title (a Gson target of JsonUtils).
 */
public class Notice {
    private String title = "";

    public String getTitle() {
        return title;
    }
}
