package com.lantalor.entities;

/**
 * A client: its name (a Gson target of JsonUtils).
 */
public class Client {
    private String name = "";

    public String getName() {
        return name;
    }
}
