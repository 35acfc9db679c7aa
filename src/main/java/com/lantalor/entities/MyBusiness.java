package com.lantalor.entities;

/**
 * A business (a Gson target of JsonUtils; no caller reads a field of it).
 */
public class MyBusiness {
}
