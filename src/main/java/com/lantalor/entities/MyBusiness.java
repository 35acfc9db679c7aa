package com.lantalor.entities;

/**
 * A business: its name (a Gson target of JsonUtils).
 */
public class MyBusiness {
    private String name = "";

    public String getName() {
        return name;
    }
}
