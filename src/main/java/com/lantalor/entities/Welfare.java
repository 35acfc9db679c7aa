package com.lantalor.entities;

/**
 * A welfare item (a Gson target of JsonUtils; no caller reads a field of it).
 */
public class Welfare {
}
