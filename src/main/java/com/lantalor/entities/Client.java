package com.lantalor.entities;

/**
 * A client (a Gson target of JsonUtils; no caller reads a field of it).
 */
public class Client {
}
