package com.lantalor.entities;

/**
 * A notice (a Gson target of JsonUtils; no caller reads a field of it).
 */
public class Notice {
}
