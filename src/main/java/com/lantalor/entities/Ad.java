package com.lantalor.entities;

/**
 * An advertisement (the type of a WebViewActivity4HD field that nothing reads).
 */
public class Ad {
}
