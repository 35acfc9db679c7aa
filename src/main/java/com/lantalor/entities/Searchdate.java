package com.lantalor.entities;

/**
 * A date to search by (a Gson target of JsonUtils; no caller reads a field of it).
 */
public class Searchdate {
}
