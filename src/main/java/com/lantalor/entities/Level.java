package com.lantalor.entities;

/**
 * A level (a Gson target of JsonUtils; no caller reads a field of it).
 */
public class Level {
}
