package com.lantalor.entities;

/**
 * A level: its name (a Gson target of JsonUtils).
 */
public class Level {
    private String name = "";

    public String getName() {
        return name;
    }
}
