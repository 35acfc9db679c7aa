package com.lantalor.entities;

/**
 * An advertisement: its type (a Gson target of JsonUtils).
 */
public class Ad {
    private String type = "";

    public String getType() {
        return type;
    }
}
