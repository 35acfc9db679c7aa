package com.lantalor.entities;

/**
 * A date to search by (a Gson target of JsonUtils).
 */
public class Searchdate {
    private String date = "";

    public String getDate() {
        return date;
    }
}
