package com.lantalor.entities;

/**
 * A welfare item: its title (a Gson target of JsonUtils).
 */
public class Welfare {
    private String title = "";

    public String getTitle() {
        return title;
    }
}
