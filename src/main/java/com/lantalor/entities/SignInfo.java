package com.lantalor.entities;

/**
 * The check-in state that the map screen keeps a field of; no screen reads a member of it.
 */
public class SignInfo {
}
